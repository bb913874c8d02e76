// Stand-in for the Maps SDK's MapView (the Google Play services map renderer can't run here): a
// plain View that draws what its GoogleMap holds (a colour per map type, each marker as a dot with
// its title) and turns a tap or long press into a LatLng around the camera target.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

public class MapView extends View {
    private static final String STATE_KEY = "com.google.android.gms.maps.MapView";

    private final GoogleMap map = new GoogleMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float touchX = Float.NaN;
    private float touchY = Float.NaN;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(14 * density());
        // The view's own click handling decides tap vs long press; the touch-down point says where.
        super.setOnClickListener(v -> map.click(takeTouchPoint(), false));
        super.setOnLongClickListener(v -> {
            map.click(takeTouchPoint(), true);
            return true;
        });
    }

    public void onCreate(Bundle savedInstanceState) {
        Bundle state = savedInstanceState == null ? null : savedInstanceState.getBundle(STATE_KEY);
        if (state == null) return;
        map.setMapType(state.getInt("mapType", GoogleMap.MAP_TYPE_NORMAL));
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(
                new LatLng(state.getDouble("latitude"), state.getDouble("longitude")),
                state.getFloat("zoom")));
    }

    public void onSaveInstanceState(Bundle outState) {
        Bundle state = new Bundle();
        state.putInt("mapType", map.getMapType());
        state.putDouble("latitude", map.getCameraTarget().latitude);
        state.putDouble("longitude", map.getCameraTarget().longitude);
        state.putFloat("zoom", map.getCameraZoom());
        outState.putBundle(STATE_KEY, state);
    }

    /** The map is ready at once; the callback runs from the main looper. */
    public void getMapAsync(OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map));
    }

    // Nothing renders in the background or holds resources, so there is nothing to start, stop or
    // release.
    public void onResume() {
    }

    public void onPause() {
    }

    public void onStart() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onLowMemory() {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            touchX = event.getX();
            touchY = event.getY();
        }
        return super.onTouchEvent(event);
    }

    /** Screen pixels per degree at the current zoom (256 dp span the world's 360° at zoom 0). */
    private double pixelsPerDegree() {
        return 256.0 * density() * Math.pow(2, map.getCameraZoom()) / 360.0;
    }

    /** The touch-down point as a LatLng (the view centre, i.e. the camera target, if none). */
    private LatLng takeTouchPoint() {
        float x = Float.isNaN(touchX) ? getWidth() / 2f : touchX;
        float y = Float.isNaN(touchY) ? getHeight() / 2f : touchY;
        touchX = touchY = Float.NaN;
        LatLng target = map.getCameraTarget();
        double ppd = pixelsPerDegree();
        return new LatLng(target.latitude - (y - getHeight() / 2f) / ppd,
                target.longitude + (x - getWidth() / 2f) / ppd);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int type = map.getMapType();
        boolean dark = type == GoogleMap.MAP_TYPE_SATELLITE || type == GoogleMap.MAP_TYPE_HYBRID;
        canvas.drawColor(type == GoogleMap.MAP_TYPE_SATELLITE ? Color.rgb(32, 64, 48)
                : type == GoogleMap.MAP_TYPE_TERRAIN ? Color.rgb(222, 208, 168)
                : type == GoogleMap.MAP_TYPE_HYBRID ? Color.rgb(48, 56, 88)
                : Color.rgb(236, 236, 230));
        int textColour = dark ? Color.WHITE : Color.BLACK;
        float d = density();
        String[] names = {"None", "Normal", "Satellite", "Terrain", "Hybrid"};
        paint.setColor(textColour);
        canvas.drawText((type >= 0 && type < names.length ? names[type] : "Map") + " map, zoom "
                + map.getCameraZoom(), 8 * d, 20 * d, paint);

        LatLng target = map.getCameraTarget();
        double ppd = pixelsPerDegree();
        for (Marker marker : map.getMarkers()) {
            LatLng p = marker.getPosition();
            if (p == null) continue;
            double dLng = ((p.longitude - target.longitude) % 360 + 540) % 360 - 180;
            float x = (float) (getWidth() / 2f + dLng * ppd);
            float y = (float) (getHeight() / 2f - (p.latitude - target.latitude) * ppd);
            paint.setColor(Color.rgb(211, 47, 47));
            canvas.drawCircle(x, y, 8 * d, paint);
            if (marker.getTitle() != null) {
                paint.setColor(textColour);
                canvas.drawText(marker.getTitle(), x + 12 * d, y + 5 * d, paint);
            }
        }
    }

    private float density() {
        return getResources().getDisplayMetrics().density;
    }
}
