/*
 * Routes a back press through fragments before falling back to the back stack. handleBackPress
 * walks a manager's fragments from last to first and lets each visible one that implements
 * BackPressListener consume the press. If none does, it pops one back stack entry when any exist.
 * The child and activity variants only choose which FragmentManager to walk.
 * handleCommentBackPress is a separate path keyed on the tag "CommentFragment".
 */
package app.util;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.belraren.mobile.defines.BackPressListener;
import com.belraren.mobile.ui.comment.CommentFragment;

import java.util.List;

public class BackPressHelper {

    public static boolean handleBackPress(FragmentManager fragmentManager) {

        List<Fragment> fragments = fragmentManager.getFragments();
        // Walks from the end of the list, so later-added fragments get the press first; the first
        // one that returns true stops the search.
        for (int i = fragments.size() - 1; i >= 0; --i) {
            if (handleFragmentBackPress(fragments.get(i))) {
                return true;
            }
        }

        // Only reached when no fragment consumed the press; popping one entry counts as handled,
        // and false tells the caller nothing was done.
        if (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStack();
            return true;
        }

        return false;
    }

    public static boolean handleFragmentBackPress(Fragment fragment) {

        // Fragments that are hidden, or whose user-visible hint is false, are skipped even if they
        // implement the listener.
        if ((fragment != null) && fragment.isVisible() && fragment.getUserVisibleHint()) {
            if ((fragment instanceof BackPressListener) && (((BackPressListener) fragment).onBackPressed())) {
                return true;
            }
        }
        return false;
    }

    public static boolean handleCommentBackPress(FragmentManager fragmentManager) {
        Fragment fragment = fragmentManager.findFragmentByTag("CommentFragment");
        if (fragment instanceof CommentFragment) {
            CommentFragment commentFragment = (CommentFragment) fragment;
            // With the keyboard up, the fragment handles back itself; otherwise fragmentManager.popBackStack
            // is called with its tag. Either way the press counts as handled.
            if (commentFragment.isKeyboardShown()) {
                commentFragment.onBackPressed();
            } else {
                // Flag 1 is FragmentManager.POP_BACK_STACK_INCLUSIVE, so the entry with that name
                // is popped together with every entry above it.
                fragmentManager.popBackStack("CommentFragment", 1);
            }
            return true;
        }
        return false;
    }

    public static boolean handleChildBackPress(Fragment fragment) {
        return handleBackPress(fragment.getChildFragmentManager());
    }

    public static boolean handleActivityBackPress(FragmentActivity activity) {
        return handleBackPress(activity.getSupportFragmentManager());
    }
}
