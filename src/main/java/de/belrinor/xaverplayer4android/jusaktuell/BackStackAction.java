/*
 * A back stack entry: a title plus the undo to run when it is popped. The title constructor uses
 * the default BackStackUndo. The runnable constructor copies the top action's title, so the
 * actions stack must not be empty.
 */
package de.belrinor.xaverplayer4android.jusaktuell;

public final class BackStackAction
{
  //
  final FragmentStackManager owner;
  //
  public String title;
  Runnable undoAction;
  //
  public BackStackAction(FragmentStackManager owner, String menuItemTitle)
  {
    this.owner = owner;
    //
    this.title = "";
    //
    this.title = menuItemTitle;
    this.undoAction = new BackStackUndo(this, owner);
  }
  //
  public BackStackAction(FragmentStackManager owner, Runnable undoAction)
  {
    this.owner = owner;
    //
    this.title = "";
    //
    BackStackAction prevAction = (BackStackAction) owner.actions.peek();
    this.title = prevAction.title;
    this.undoAction = undoAction;
  }
  //
}
