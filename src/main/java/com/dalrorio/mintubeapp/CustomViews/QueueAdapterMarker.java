/*
 * Marker interface with no methods, implemented by FavoriteQueueAdapter.
 */
package com.dalrorio.mintubeapp.CustomViews;

public interface QueueAdapterMarker {
}
