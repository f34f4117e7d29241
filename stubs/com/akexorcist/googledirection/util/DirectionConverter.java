// Stand-in for GoogleDirectionLibrary's DirectionConverter: turns route points into map lines.
package com.akexorcist.googledirection.util;

import android.content.Context;
import com.akexorcist.googledirection.model.Step;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;
import java.util.ArrayList;
import java.util.List;

public class DirectionConverter {
    public static PolylineOptions createPolyline(Context context, ArrayList<LatLng> points, int width, int color) {
        PolylineOptions options = new PolylineOptions().width(width).color(color);
        for (LatLng point : points) options.add(point);
        return options;
    }

    /** One line per step: walking steps in the walking style, the others in the transit style. */
    public static ArrayList<PolylineOptions> createTransitPolyline(Context context, List<Step> steps, int transitWidth, int transitColor, int walkingWidth, int walkingColor) {
        ArrayList<PolylineOptions> lines = new ArrayList<>();
        for (Step step : steps) {
            boolean walking = "WALKING".equalsIgnoreCase(step.getTravelMode());
            lines.add(createPolyline(context, step.getPolyline().getPointList(), walking ? walkingWidth : transitWidth, walking ? walkingColor : transitColor));
        }
        return lines;
    }
}
