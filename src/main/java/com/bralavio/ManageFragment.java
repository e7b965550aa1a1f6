/*
 * Tracks the fragments shown in one container of an activity. list maps tags to fragment
 * instances, and stack records tags in navigation order, so popCurrentFragment can go back to the
 * previous screen. Each show path replaces the container's fragment through the support
 * FragmentManager, then sets the home and profile icons to mark the current screen. showMyGroups
 * cuts both collections down to a single MyGroups entry, and clean empties both.
 */
package com.bralavio;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarActivity;
import android.widget.ImageView;

import com.eltalio.utilities.Globals;

import java.util.HashMap;
import java.util.Stack;

public class ManageFragment {
	
	/**
	 * Tag to fragment for everything added and not yet removed; showFragment only works for tags
	 * found here.
	 */
	private HashMap<String, Fragment> list;

	/**
	 * Navigation history of tags; its top is what getCurrentFragment and popCurrentFragment use.
	 */
	private Stack<String> stack;
	
	private FragmentTransaction ft;
	private FragmentManager fm;
	private ActionBarActivity activity;
	private ImageView home;
	private ImageView myProfile;
	
	private int content_frame;
	/**
	 * Suffix counter for re-added tags; it only grows, so each suffixed name is new.
	 */
	private int cont;
	
	public ManageFragment(ActionBarActivity activity, int contentFrame, ImageView home, ImageView myProfile){
		
		this.activity = activity;
		this.content_frame = contentFrame;
		
		this.list = new HashMap<String, Fragment>();
		this.stack = new Stack<String>();
		
		this.cont = 0;
		
		this.home = home;
		this.myProfile = myProfile;
	}

	public Stack<String> getStack() {
		
		return stack;
	}

	public void setStack(Stack<String> stack) {
		
		this.stack = stack;
	}
	
	public Fragment getFragment(String tag){
		
		Fragment fragment = null;
		
		if(list.containsKey(tag)){
			
			fragment = list.get(tag);
		}
		
		return fragment;
	}
	
	public boolean addFragment(Fragment fragment, String tag){
		
		boolean moveTo = false;
		String tagAux = null;
		
		fm = activity.getSupportFragmentManager();
		// Runs pending transactions first, so findFragmentById sees the fragment that is really in
		// the container.
		fm.executePendingTransactions();
		
		Fragment f = fm.findFragmentById(content_frame); 
		
		// A tag is pushed only when the container holds a fragment, the top differs and the tag is
		// not already stacked. Otherwise a suffixed name is made: with stack [my_groups,
		// photos_group], adding photos_group gives "photos_group_0" and cont becomes 1. An empty
		// stack always gets TAG_MY_GROUPS, whatever tag was passed.
		if(!this.stack.isEmpty()){
			
			String topOfTheStack = this.stack.peek();
			if( f != null && (topOfTheStack != null && !topOfTheStack.equals(tag)) && !stack.contains(tag))
				this.stack.push(tag);
			else{
				tagAux = tag + "_" + cont;
				cont++;
			}
		}else
			this.stack.push(Globals.TAG_MY_GROUPS);
		
		// A tag already in the map is added again under the suffixed name. This call then returns
		// false, even if the recursive call replaces the container.
		if(!list.containsKey(tag)){
			
			list.put(tag, fragment);
			
			ft = fm.beginTransaction();
			ft.replace(content_frame, fragment, tag);
			ft.commit();
			
			moveTo = true;
			
			if(tag.equals(Globals.TAG_MY_GROUPS)){
				
				home.setImageDrawable(activity.getResources().getDrawable(R.drawable.com_eltalio_bar_action_home_pressed));
				myProfile.setImageDrawable(activity.getResources().getDrawable(R.drawable.com_eltalio_bar_action_profile));
			}else 
				if(tag.equals(Globals.TAG_USER_PROFILE)){
				
				SharedPreferences prefs = activity.getSharedPreferences(Globals.LOGIN, Context.MODE_PRIVATE);
				int userId = prefs.getInt(Globals.USER_ID, -1);
				
				// The profile comes from the stack top, which is this tag only when the push above
				// happened. Owner means the id saved at login (-1 if none) equals the fragment's
				// USER_ID argument.
				Fragment profile = getCurrentFragment();
				
				if(userId == profile.getArguments().getInt(Globals.USER_ID)){
					
					home.setImageDrawable(activity.getResources().getDrawable(R.drawable.com_eltalio_bar_action_home));
					myProfile.setImageDrawable(activity.getResources().getDrawable(R.drawable.com_eltalio_bar_action_profile_pressed));
				}else{
					
					home.setImageDrawable(activity.getResources().getDrawable(R.drawable.com_eltalio_bar_action_home));
					myProfile.setImageDrawable(activity.getResources().getDrawable(R.drawable.com_eltalio_bar_action_profile));
				}
			}else{
				
				home.setImageDrawable(activity.getResources().getDrawable(R.drawable.com_eltalio_bar_action_home));
				myProfile.setImageDrawable(activity.getResources().getDrawable(R.drawable.com_eltalio_bar_action_profile));
			}
			
		}else
			this.addFragment(fragment, tagAux);

		return moveTo;
	}
	
	/**
	 * Only the map entry is dropped; the stack and the container stay as they are.
	 */
	public boolean removeFragment(String tag){
		
		boolean removed = false;
		
		if(list.containsKey(tag)){
			
			list.remove(tag);
			
			removed = true;
		}
		
		return removed;
	}
	
	public boolean showFragment(String tag){
		
		boolean fragmentIsInsideTheList = false;
		
		if(list.containsKey(tag)){
			
			fm = activity.getSupportFragmentManager();
			
			ft = fm.beginTransaction();
			// The stored instance is reused, so the fragment keeps its arguments.
			ft.replace(content_frame, list.get(tag), tag);
			ft.commit();
			
			fragmentIsInsideTheList = true;
			
			if(tag.equals(Globals.TAG_MY_GROUPS)){
				
				home.setImageDrawable(activity.getResources().getDrawable(R.drawable.com_eltalio_bar_action_home_pressed));
				myProfile.setImageDrawable(activity.getResources().getDrawable(R.drawable.com_eltalio_bar_action_profile));
			}else 
				if(tag.equals(Globals.TAG_USER_PROFILE)){
				
				SharedPreferences prefs = activity.getSharedPreferences(Globals.LOGIN, Context.MODE_PRIVATE);
				int userId = prefs.getInt(Globals.USER_ID, -1);
			
				// The fragment shown, wherever its tag stands on the stack.
				Fragment profile = list.get(tag);
				
				if(userId == profile.getArguments().getInt(Globals.USER_ID)){
					
					home.setImageDrawable(activity.getResources().getDrawable(R.drawable.com_eltalio_bar_action_home));
					myProfile.setImageDrawable(activity.getResources().getDrawable(R.drawable.com_eltalio_bar_action_profile_pressed));
				}else{
					
					home.setImageDrawable(activity.getResources().getDrawable(R.drawable.com_eltalio_bar_action_home));
					myProfile.setImageDrawable(activity.getResources().getDrawable(R.drawable.com_eltalio_bar_action_profile));
				}
				
			}else{
				
				home.setImageDrawable(activity.getResources().getDrawable(R.drawable.com_eltalio_bar_action_home));
				myProfile.setImageDrawable(activity.getResources().getDrawable(R.drawable.com_eltalio_bar_action_profile));
			}
			
		}

		return fragmentIsInsideTheList;
	}
	
	public Fragment getCurrentFragment(){
		
		// peek throws EmptyStackException on an empty stack; a top tag missing from the map gives
		// null.
		String fragmentToBeTaken = stack.peek();
		
		Fragment currentFragment = getFragment(fragmentToBeTaken);
		
		return currentFragment;
	}
	
	public Fragment getTopOfStack(){
		
		String top = stack.peek();
		
		return getFragment(top);
	}
	
	/**
	 * Pops the top whatever tag is passed, then shows the new top; the stack needs at least two
	 * entries or peek throws.
	 */
	public void popCurrentFragment(String tag){
		
		removeFragment(tag);
		
		stack.pop();
		
		String fragmentToBeshow = stack.peek();
		
		showFragment(fragmentToBeshow);
	}

	public boolean showMyGroups(String tag) {
		
		Fragment f = getFragment(tag);
		
		boolean moveTo = false;
		
		// An unknown tag changes nothing and returns false. Clearing the map means other tags must
		// be added again before showFragment can show them.
		if(list.containsKey(tag)){
			
			list.clear();
			
			list.put(tag, f);
			
			fm = activity.getSupportFragmentManager();
			
			ft = fm.beginTransaction();
			ft.replace(content_frame, list.get(tag), tag);
			ft.commit();
			
			moveTo = true;
			
			// The stack is rebuilt to hold only this tag.
			emptyStack();
			
			stack.push(tag);
			
			home.setImageDrawable(activity.getResources().getDrawable(R.drawable.com_eltalio_bar_action_home_pressed));
			myProfile.setImageDrawable(activity.getResources().getDrawable(R.drawable.com_eltalio_bar_action_profile));
		}
		
		return moveTo;
	}

	/**
	 * A new tag is added on top of a rebuilt MyGroups root. MyGroups itself is shown as
	 * showMyGroups shows it. Another known tag is only shown again, and the stack is not changed.
	 */
	public boolean showFragmentFollowedByMyGroups(Fragment fragment, String tag) {
		
		boolean moveTo = false;
		
		if(!list.containsKey(tag)){
			
			showMyGroups(Globals.TAG_MY_GROUPS);
			
			addFragment(fragment, tag);
			
			moveTo = true;
		}else{
			
			if(tag.equals(Globals.TAG_MY_GROUPS))
				showMyGroups(tag);
			else
				showFragment(tag);
			
			moveTo = true;
		}
		
		return moveTo;
	}
	
	private void emptyStack(){
		
		while(!stack.isEmpty())
			stack.pop();
	}
	
	public void clean(){
		
		list.clear();
		
		stack.clear();
	}
}
