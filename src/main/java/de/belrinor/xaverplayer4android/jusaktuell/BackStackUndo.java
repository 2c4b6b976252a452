/*
 * Default undo: removes the top fragment unless it is the last one, then selects the navigation
 * item of the now-top action and closes the drawer. popBackStack pops before running this, so that
 * action is the previous entry.
 */
package de.belrinor.xaverplayer4android.jusaktuell;

final class BackStackUndo implements Runnable
{
  //
  final BackStackAction action;
  final FragmentStackManager manager;
  //
  BackStackUndo(final BackStackAction action, final FragmentStackManager manager)
  {
    this.action = action;
    this.manager = manager;
  }
  //
  @Override
  public final void run()
  {
    if (this.action.owner.fragments.size() > 1)
    {
      this.action.owner.removeFragmentAt(this.action.owner.fragments.size() - 1);
    }

    BackStackAction lastAction = (BackStackAction) this.action.owner.actions.peek();

    this.action.owner.activity.selectNavigationItem(lastAction.title);
    this.action.owner.drawer.closeDrawers();
  }
  //
}
