// Stand-in for ActiveAndroid's Configuration (not served by any registry): the builder the app
// hands the chat module's model classes to; with no tables rebuilt here, it keeps none of them.
package com.activeandroid;

import android.content.Context;

public class Configuration {
    public static class Builder {
        public Builder(Context context) {
        }

        public Builder addModelClass(Class<?> modelClass) {
            return this;
        }

        public Configuration create() {
            return new Configuration();
        }
    }
}
