/*
 * Supplies ViewPager pages as fragments: instantiateItem and destroyItem queue add, attach or
 * detach steps on one shared transaction, and finishUpdate commits that transaction and runs it at
 * once. Pages are looked up by the tag from makeFragmentName, so a fragment the manager already
 * holds is re-attached rather than rebuilt through getItem. setPrimaryItem tracks the page in view
 * so that only that page's menu is shown.
 */
package torsazo.mobile.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * A FragmentPagerAdapter whose fragment manager and tag builder are open to subclasses and
 * callers, so pages can be found and rebuilt in place. Fragments are tagged
 * "android:switcher:<pager id>:<position>" and detached, not removed, when they leave the pager.
 */
public abstract class FragmentPagerAdapterEx extends PagerAdapter {
    protected final FragmentManager mFragmentManager;
    /**
     * Collects the steps of one update; it stays null while nothing is pending, and the first
     * instantiateItem or destroyItem of an update opens it.
     */
    private FragmentTransaction mCurTransaction = null;
    /**
     * The page whose menu is shown; any other page is hidden as it is instantiated.
     */
    private Fragment mCurrentPrimaryItem = null;

    public FragmentPagerAdapterEx(FragmentManager fm) {
        mFragmentManager = fm;
    }

    /**
     * instantiateItem calls this only when no fragment carries the page's tag, so it must return a
     * new fragment for that position.
     */
    public abstract Fragment getItem(int position);

    /**
     * For example, pager id 5 and position 2 give "android:switcher:5:2"; lookups elsewhere
     * rebuild this exact string to find a page.
     */
    public static String makeFragmentName(int viewId, int index) {
        return "android:switcher:" + viewId + ":" + index;
    }

    @Override
    public void startUpdate(ViewGroup container) {
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (mCurTransaction == null) {
            mCurTransaction = mFragmentManager.beginTransaction();
        }

        String name = makeFragmentName(container.getId(), position);
        Fragment fragment = mFragmentManager.findFragmentByTag(name);
        if (fragment != null) {
            // Re-attaching reuses the fragment left behind by an earlier detach, with its state,
            // instead of building a new one.
            mCurTransaction.attach(fragment);
        } else {
            fragment = getItem(position);
            mCurTransaction.add(container.getId(), fragment, name);
        }
        if (fragment != mCurrentPrimaryItem) {
            // A page that is not primary starts with its menu hidden, so only setPrimaryItem makes
            // it visible.
            fragment.setMenuVisibility(false);
        }

        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (mCurTransaction == null) {
            mCurTransaction = mFragmentManager.beginTransaction();
        }
        // Detach keeps the fragment in the manager under its tag, so a later instantiateItem finds
        // it again.
        mCurTransaction.detach((Fragment)object);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment)object;
        if (fragment != mCurrentPrimaryItem) {
            if (mCurrentPrimaryItem != null) {
                mCurrentPrimaryItem.setMenuVisibility(false);
            }
            if (fragment != null) {
                fragment.setMenuVisibility(true);
            }
            mCurrentPrimaryItem = fragment;
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (mCurTransaction != null) {
            // The transaction is committed even if state was already saved, then executed at once
            // so the pages' views exist when the pager goes on to use them.
            mCurTransaction.commitAllowingStateLoss();
            mCurTransaction = null;
            mFragmentManager.executePendingTransactions();
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page object is its fragment, so a view belongs to it only when it is that
        // fragment's root view.
        return ((Fragment)object).getView() == view;
    }
}
