/*
 * Fills marker info windows with a title and snippet layout and lets the map draw the window
 * frame. When both texts are empty it returns null. Otherwise it fills one inflated view, reused
 * on later calls, and hides whichever text is empty.
 */
package uk.co.fenrera.skimeister;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

public class MarkerInfoAdapter implements GoogleMap.InfoWindowAdapter {

    private View cachedView = null;
    private LayoutInflater inflater = null;

    public MarkerInfoAdapter(LayoutInflater inflater) {
        this.inflater = inflater;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // Null keeps the default window frame, with getInfoContents giving its contents.
        return null;
    }

    @Override
    public View getInfoContents(Marker marker) {
        String title = marker.getTitle();
        String snippet = marker.getSnippet();
        View realView = null;

        // Returning null here makes the map fall back to its default contents.
        if (!title.equals("") | !snippet.equals("")) {
            if (cachedView == null)
                cachedView = inflater.inflate(R.layout.marker_popup, null);

            TextView titleView = (TextView) cachedView.findViewById(R.id.title);
            TextView snippetView = (TextView) cachedView.findViewById(R.id.snippet);

            // GONE takes an empty line out of the layout, so a marker with only a snippet shows a
            // single line.
            titleView.setVisibility(title.equals("") ? View.GONE : View.VISIBLE);
            snippetView.setVisibility(snippet.equals("") ? View.GONE : View.VISIBLE);
            titleView.setText(title);
            snippetView.setText(snippet);
            realView = cachedView;
        }

        return realView;
    }

}
