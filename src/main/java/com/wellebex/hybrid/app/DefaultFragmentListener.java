/*
 * Gives every Fragment.FragmentListener callback an empty body, so a listener can extend this
 * class and override only the lifecycle events it cares about. Each method receives the fragment
 * the event concerns, so one instance can serve several fragments. None of the methods changes
 * state, so passing this class where a listener is required has no effect on the fragment.
 */
package com.wellebex.hybrid.app;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

public class DefaultFragmentListener
    implements Fragment.FragmentListener
{
    public void onStart(Fragment fragment)
    {
    }

    public void onStop(Fragment fragment)
    {
    }

    public void onAttach(Fragment fragment, Activity activity)
    {
    }

    public void onDetach(Fragment fragment)
    {
    }

    public void onViewCreated(Fragment fragment, View view, Bundle savedInstanceState)
    {
    }

    public void onViewStateRestored(Fragment fragment, Bundle savedInstanceState)
    {
    }

    public void onPause(Fragment fragment)
    {
    }

    public void onResume(Fragment fragment)
    {
    }

    public void onActivityCreated(Fragment fragment, Bundle savedInstanceState)
    {
    }

    public void onSaveInstanceState(Fragment fragment, Bundle outState)
    {
    }

    public void onDestroyView(Fragment fragment)
    {
    }

    public void onDestroy(Fragment fragment)
    {
    }

    public void onCreate(Fragment fragment, Bundle savedInstanceState)
    {
    }

    public void onConfigurationChanged(Fragment fragment, Configuration newConfig)
    {
    }
}
