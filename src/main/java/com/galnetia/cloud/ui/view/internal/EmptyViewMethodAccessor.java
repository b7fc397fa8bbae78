/*
 * Contract with two methods that each accept a view to use as the empty view.
 */
package com.galnetia.cloud.ui.view.internal;

import android.view.View;

public interface EmptyViewMethodAccessor {
    
    public abstract void setEmptyView(View emptyView);

    public abstract void setEmptyViewInternal(View emptyView);
}
