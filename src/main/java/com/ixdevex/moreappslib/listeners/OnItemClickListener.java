/*
 * Callback through which the adapter hands the tapped MoreApp to its owner.
 */
package com.ixdevex.moreappslib.listeners;

import com.ixdevex.moreappslib.models.MoreApp;

public interface OnItemClickListener {
   void onItemClick(MoreApp app);
}
