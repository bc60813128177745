/*
 * Package-private contract for anything that can look up a view by integer id.
 */
package com.wellebex.hybrid.app;

import android.view.View;

interface FragmentContainer
{
    View findViewById(int id);
}
