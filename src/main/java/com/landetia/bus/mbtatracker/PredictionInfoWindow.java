/*
 * Supplies a marker's info window. getInfoWindow returns null, so the map keeps its default frame
 * and calls getInfoContents, which inflates the prediction layout and fills it with the marker's
 * title and snippet.
 */
package com.landetia.bus.mbtatracker;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

public class PredictionInfoWindow implements GoogleMap.InfoWindowAdapter {
	LayoutInflater inf = null;

	PredictionInfoWindow(LayoutInflater inflater) {
		inf = inflater; 
	}

	@Override
	public View getInfoWindow(Marker marker) {
		return null;
	}

	@Override
	public View getInfoContents(Marker marker) {
		View predWin = inf.inflate(R.layout.infowindow_prediction,null);	
		TextView tvWindow = ((TextView)predWin.findViewById(R.id.tvPredTitle));
		tvWindow.setText(marker.getTitle());	
		tvWindow = ((TextView)predWin.findViewById(R.id.tvPredSnippet));
		tvWindow.setText(marker.getSnippet());
		return predWin;
	}
}
