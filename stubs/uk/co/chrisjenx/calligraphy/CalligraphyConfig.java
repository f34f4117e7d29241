// Stand-in for Calligraphy's CalligraphyConfig: holds the default font path and the font attribute.
package uk.co.chrisjenx.calligraphy;

public class CalligraphyConfig {
    private static CalligraphyConfig current;
    final String fontPath;
    final int fontAttrId;

    CalligraphyConfig(Builder builder) {
        this.fontPath = builder.fontPath;
        this.fontAttrId = builder.fontAttrId;
    }

    public static void initDefault(CalligraphyConfig config) {
        current = config;
    }

    public static class Builder {
        String fontPath;
        int fontAttrId;

        public Builder setDefaultFontPath(String fontPath) {
            this.fontPath = fontPath;
            return this;
        }

        public Builder setFontAttrId(int fontAttrId) {
            this.fontAttrId = fontAttrId;
            return this;
        }

        public CalligraphyConfig build() {
            return new CalligraphyConfig(this);
        }
    }
}
