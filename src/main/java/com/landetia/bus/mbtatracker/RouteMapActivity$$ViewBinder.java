/*
 * Binds RouteMapActivity's sliding panel and street view container to its fields by view id;
 * findRequiredView throws when either view is missing. unbind nulls both fields again.
 */
package com.landetia.bus.mbtatracker;

import android.view.View;

import butterknife.ButterKnife;

public class RouteMapActivity$$ViewBinder<T extends RouteMapActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.sliding_layout, "field 'panelLayout'");
    target.panelLayout = finder.castView(view, R.id.sliding_layout, "field 'panelLayout'");
    view = finder.findRequiredView(source, R.id.streetview_container, "field 'mStreetViewPanoramaView'");
    target.mStreetViewPanoramaView = finder.castView(view, R.id.streetview_container, "field 'mStreetViewPanoramaView'");
  }

  @Override public void unbind(T target) {
    target.panelLayout = null;
    target.mStreetViewPanoramaView = null;
  }
}
