package com.google.android.gms.maps;

public final class R {
    private R() {}

    public static final class attr {
        public static final int ambientEnabled = 2130968629;
        public static final int backgroundColor = 2130968646;
        public static final int cameraBearing = 2130968674;
        public static final int cameraMaxZoomPreference = 2130968675;
        public static final int cameraMinZoomPreference = 2130968676;
        public static final int cameraTargetLat = 2130968677;
        public static final int cameraTargetLng = 2130968678;
        public static final int cameraTilt = 2130968679;
        public static final int cameraZoom = 2130968680;
        public static final int latLngBoundsNorthEastLatitude = 2130968880;
        public static final int latLngBoundsNorthEastLongitude = 2130968881;
        public static final int latLngBoundsSouthWestLatitude = 2130968882;
        public static final int latLngBoundsSouthWestLongitude = 2130968883;
        public static final int liteMode = 2130968969;
        public static final int mapId = 2130968972;
        public static final int mapType = 2130968973;
        public static final int uiCompass = 2130969219;
        public static final int uiMapToolbar = 2130969220;
        public static final int uiRotateGestures = 2130969221;
        public static final int uiScrollGestures = 2130969222;
        public static final int uiScrollGesturesDuringRotateOrZoom = 2130969223;
        public static final int uiTiltGestures = 2130969224;
        public static final int uiZoomControls = 2130969225;
        public static final int uiZoomGestures = 2130969226;
        public static final int useViewLifecycle = 2130969230;
        public static final int zOrderOnTop = 2130969256;

        private attr() {}
    }

    public static final class id {
        public static final int hybrid = 2131296490;
        public static final int none = 2131296550;
        public static final int normal = 2131296551;
        public static final int satellite = 2131296594;
        public static final int terrain = 2131296667;

        private id() {}
    }

    public static final class styleable {
        private styleable() {}

        public static final int[] MapAttrs = new int[]{
            attr.ambientEnabled,
            attr.backgroundColor,
            attr.cameraBearing,
            attr.cameraMaxZoomPreference,
            attr.cameraMinZoomPreference,
            attr.cameraTargetLat,
            attr.cameraTargetLng,
            attr.cameraTilt,
            attr.cameraZoom,
            attr.latLngBoundsNorthEastLatitude,
            attr.latLngBoundsNorthEastLongitude,
            attr.latLngBoundsSouthWestLatitude,
            attr.latLngBoundsSouthWestLongitude,
            attr.liteMode,
            attr.mapId,
            attr.mapType,
            attr.uiCompass,
            attr.uiMapToolbar,
            attr.uiRotateGestures,
            attr.uiScrollGestures,
            attr.uiScrollGesturesDuringRotateOrZoom,
            attr.uiTiltGestures,
            attr.uiZoomControls,
            attr.uiZoomGestures,
            attr.useViewLifecycle,
            attr.zOrderOnTop
        };

        public static final int MapAttrs_ambientEnabled = 0;

        public static final int MapAttrs_backgroundColor = 1;

        public static final int MapAttrs_cameraBearing = 2;

        public static final int MapAttrs_cameraMaxZoomPreference = 3;

        public static final int MapAttrs_cameraMinZoomPreference = 4;

        public static final int MapAttrs_cameraTargetLat = 5;

        public static final int MapAttrs_cameraTargetLng = 6;

        public static final int MapAttrs_cameraTilt = 7;

        public static final int MapAttrs_cameraZoom = 8;

        public static final int MapAttrs_latLngBoundsNorthEastLatitude = 9;

        public static final int MapAttrs_latLngBoundsNorthEastLongitude = 10;

        public static final int MapAttrs_latLngBoundsSouthWestLatitude = 11;

        public static final int MapAttrs_latLngBoundsSouthWestLongitude = 12;

        public static final int MapAttrs_liteMode = 13;

        public static final int MapAttrs_mapId = 14;

        public static final int MapAttrs_mapType = 15;

        public static final int MapAttrs_uiCompass = 16;

        public static final int MapAttrs_uiMapToolbar = 17;

        public static final int MapAttrs_uiRotateGestures = 18;

        public static final int MapAttrs_uiScrollGestures = 19;

        public static final int MapAttrs_uiScrollGesturesDuringRotateOrZoom = 20;

        public static final int MapAttrs_uiTiltGestures = 21;

        public static final int MapAttrs_uiZoomControls = 22;

        public static final int MapAttrs_uiZoomGestures = 23;

        public static final int MapAttrs_useViewLifecycle = 24;

        public static final int MapAttrs_zOrderOnTop = 25;
    }
}
