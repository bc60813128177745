/*
 * Holds one optional fragment listener, which is null until set; the setter replaces it and
 * accepts null.
 */
package com.wellebex.hybrid.app;

public class FragmentSettings
{
    private Fragment.FragmentListener fragmentListener = null;

    public Fragment.FragmentListener getFragmentListener()
    {
        return this.fragmentListener;
    }

    public void setFragmentListener(Fragment.FragmentListener fragmentListener) {
        this.fragmentListener = fragmentListener;
    }
}
