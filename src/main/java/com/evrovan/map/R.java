package com.evrovan.map;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int build=0x7f020000;
        public static final int gps_point=0x7f020001;
        public static final int tile_not_found=0x7f020002;
    }
    public static final class id {
        public static final int map=0x7f040000;
    }
    public static final class layout {
        public static final int main=0x7f030000;
    }
}
