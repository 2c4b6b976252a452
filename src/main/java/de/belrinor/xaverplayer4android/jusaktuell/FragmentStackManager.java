/*
 * Keeps the fragments shown in one container in step with a stack of BackStackAction entries.
 * pushFragmentWithCallback hides the top fragment, adds the new one, records an action and updates
 * the drawer indicator. popBackStack pops an action and runs its undo, which by default removes
 * the top fragment through removeFragmentAt. The class-based helpers walk a copy of the list
 * because the calls they make change it.
 */
package de.belrinor.xaverplayer4android.jusaktuell;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.util.Log;

import de.belrinor.xaverplayer4android.jusaktuell.feedview.FeedPagerFragment;
import de.belrinor.xaverplayer4android.jusaktuell.navigation.TocFragment;

import java.util.ArrayList;
import java.util.Stack;

public class FragmentStackManager
{
  //
  private static final String TAG = FragmentStackManager.class.getSimpleName();
  //
  MainActivity activity;
  private int containerId;
  public DrawerLayout drawer;
  private ActionBarDrawerToggle drawerToggle;
  //
  public ArrayList fragments;
  public Stack actions;
  //
  public FragmentStackManager(MainActivity activity, int containerId, DrawerLayout drawerLayout, ActionBarDrawerToggle drawerToggle)
  {
    this.activity = activity;
    this.containerId = containerId;
    this.drawer = drawerLayout;
    this.drawerToggle = drawerToggle;
    //
    this.fragments = new ArrayList();
    this.actions = new Stack<BackStackAction>();
  }
  //
  public final void popBackStack()
  {
    // remove last action
    final BackStackAction lastAction = (BackStackAction) this.actions.pop();
    // The pop above throws EmptyStackException on an empty stack, so every pop needs an earlier
    // push.
    Log.v(TAG, "Removed BackStackAction, totalCount=" + actions.size());
    // execute the undo action
    lastAction.undoAction.run();
    //
    if (this.actions.size() == 1)
    {
      // One action left means the root entry is on top, so the title falls back to the configured
      // display name and the home list is refreshed.
      this.activity.setActionBarTitle(XaverApplication.getConfig().general.app.display);
      this.activity.getHomeFragment().refreshList();
    }
  }
  //
  public final void removeFragmentAt(int index)
  {
    final Fragment fragment = (Fragment) this.fragments.get(index);
    Fragment previousFragment = null;
    //
    if (index > 0)
    {
      // The fragment below becomes visible again, and index 0 has none.
      previousFragment = (Fragment) this.fragments.get(index - 1);
    }
    //
    FragmentTransaction fragmentTransaction = this.activity.getFragmentManager().beginTransaction();
    //
    fragmentTransaction.setCustomAnimations(R.animator.enter_from_left, R.animator.exit_to_right);
    //
    fragmentTransaction.remove(fragment);
    if (previousFragment != null)
    {
      fragmentTransaction.show(previousFragment);
    }
    // commit throws IllegalStateException after the activity has saved its state, whereas push
    // uses commitAllowingStateLoss.
    fragmentTransaction.commit();
    //
    fragments.remove(index);
    // The actions stack is not touched here. The drawer indicator is enabled only when at most one
    // fragment is left.
    if (fragments.size() > 1)
    {
      drawerToggle.setDrawerIndicatorEnabled(false);
    }
    else
    {
      drawerToggle.setDrawerIndicatorEnabled(true);
    }
    this.activity.refreshUi();
  }
  //
  public final void pushFragment(Fragment fragment, String menuItemTitle)
  {
    this.pushFragmentWithCallback(fragment, menuItemTitle, true, null);
  }
  //
  public final void pushFragmentWithCallback(Fragment fragment, String menuItemTitle, boolean animate, Runnable undoAction)
  {
    FragmentTransaction fragmentTransaction = this.activity.getFragmentManager().beginTransaction();
    //
    if (animate)
    {
      fragmentTransaction.setCustomAnimations(R.animator.enter_from_right, R.animator.exit_to_left);
    }
    if (fragments.size() > 0)
    {
      Fragment topFragment = (Fragment) this.fragments.get(this.fragments.size() - 1);
      fragmentTransaction.hide(topFragment);
    }
    fragmentTransaction.add(this.containerId, fragment);
    // commitAllowingStateLoss does not throw after state saving, but the change can be lost if the
    // activity is restored.
    fragmentTransaction.commitAllowingStateLoss();
    //
    if (menuItemTitle.equals(""))
    {
      // An empty title inherits the top action's title, which needs at least one action on the
      // stack.
      final BackStackAction lastAction = (BackStackAction) this.actions.peek();
      menuItemTitle = lastAction.title;
    }
    //
    BackStackAction newAction = null;
    if (undoAction == null)
    {
      // Without a custom undo the action gets BackStackUndo. A custom runnable replaces that
      // fragment removal entirely.
      newAction = new BackStackAction(this, menuItemTitle);
    }
    else
    {
      newAction = new BackStackAction(this, undoAction);
    }
    //
    this.activity.selectNavigationItem(menuItemTitle);
    //
    this.fragments.add(fragment);
    // Size is at least 1 after the add, so this means exactly one fragment that is none of the
    // four listed classes. A single TocFragment, for example, still gets the indicator disabled.
    if (fragments.size() <= 1
        && !(fragments.get(fragments.size() - 1) instanceof TocFragment)
        && !(fragments.get(fragments.size() - 1) instanceof FeedPagerFragment)
        && !(fragments.get(fragments.size() - 1) instanceof CategoryProductListFragment)
        && !(fragments.get(fragments.size() - 1) instanceof ProductListFragment))
    {
      drawerToggle.setDrawerIndicatorEnabled(true);
    }
    else
    {
      drawerToggle.setDrawerIndicatorEnabled(false);
    }
    //
    this.actions.add(newAction);
    //
    Log.v(TAG, "New BackStackAction, totalCount=" + this.actions.size());
  }
  //
  //
  public final void popActionsOfClass(Class cls)
  {
    // Works on a copy because the undo shrinks the live list. Each exact class match, with
    // subclasses not counted, pops one action off the top, which is not necessarily that
    // fragment's own. Example: [Home, A, A] with A pops twice.
    final ArrayList fragmentsCopy = (ArrayList) this.fragments.clone();

    for (final Object fragment : fragmentsCopy)
    {
      if (((Fragment) fragment).getClass() == cls)
      {
        this.popBackStack();
      }
    }
  }
  //
  public final Fragment getFragmentAt(int index)
  {
    return (Fragment) this.fragments.get(index);
  }
  //
  public final void removeFragmentsOfClass(Class cls)
  {
    final ArrayList fragmentsCopy = (ArrayList) this.fragments.clone();

    for (final Object fragment : fragmentsCopy)
    {
      if (((Fragment) fragment).getClass() == cls)
      {
        // indexOf runs on the live list because earlier removals shift indexes. Actions are left
        // as they are.
        removeFragmentAt(this.fragments.indexOf((Fragment) fragment));
      }
    }
  }
  //
  //
}
