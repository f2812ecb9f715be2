/*
 * Gives fragments shared helpers: transactions on the manager that hosts them, clearing or popping
 * its back stack, and showing or hiding the activity's progress bar.
 */
package ru;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

public class BaseFragment extends Fragment {

    public void showFragment(int containerId, Fragment fragment, String tag, boolean replace, boolean addToBackStack) {
        // Uses the parent manager, so the new fragment goes into the host activity's container,
        // beside this one or in its place, depending on replace.
        FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
        if (replace)
            transaction.replace(containerId, fragment, tag);
        else
            transaction.add(containerId, fragment, tag);
        if (addToBackStack)
            transaction.addToBackStack(tag);
        transaction.commit();
    }

    public void showFragment(Fragment fragment, String tag, boolean replace, boolean addToBackStack) {
        showFragment(R.id.container, fragment, tag, replace, addToBackStack);
    }

    public void clearBackStack() {
        // A null name with the inclusive flag pops every entry, leaving only fragments that were
        // added without the back stack.
        getParentFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    public void finish() {
        getParentFragmentManager().popBackStack();
    }

    /**
     * Looks the view up in the activity, so the fragment must be attached and the activity layout
     * must contain progress_bar.
     */
    public void showProgressBar() {
        getActivity().findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);
    }

    public void hideProgressBar() {
        getActivity().findViewById(R.id.progress_bar).setVisibility(View.GONE);
    }
}
