// Stands in for Baidu's place servers: the small place list places.tsv that the searches and fixes look in.
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class PlaceList {
    private static List<Place> places;

    public static final class Place {
        public final String name, address, city, district, street, number;
        public final int cityCode;
        public final LatLng location;

        Place(String[] f) {
            name = f[0];
            address = f[1];
            city = f[2];
            cityCode = Integer.parseInt(f[3]);
            district = f[4];
            street = f[5];
            number = f[6];
            location = new LatLng(Double.parseDouble(f[7]), Double.parseDouble(f[8]));
        }
    }

    public static synchronized List<Place> all() {
        if (places == null) {
            List<Place> list = new ArrayList<>();
            // Reads the whole list once from places.tsv beside this class and caches it, unlike
            // Baidu's servers, which search their own place data.
            try (BufferedReader in = new BufferedReader(new InputStreamReader(
                    PlaceList.class.getResourceAsStream("places.tsv"), StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) {
                    if (!line.isEmpty() && !line.startsWith("#")) list.add(new Place(line.split("\t")));
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            places = Collections.unmodifiableList(list);
        }
        return places;
    }

    /** The place nearest to point within maxMetres, or null. */
    public static Place nearest(LatLng point, double maxMetres) {
        Place best = null;
        double bestDistance = maxMetres;
        for (Place p : all()) {
            double d = DistanceUtil.getDistance(point, p.location);
            if (d <= bestDistance) {
                best = p;
                bestDistance = d;
            }
        }
        return best;
    }
}
