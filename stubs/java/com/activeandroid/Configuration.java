// Stand-in for ActiveAndroid's Configuration (not served by any registry): the list of model
// classes for the chat module's tables.
package com.activeandroid;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class Configuration {
    final Context context;
    final List<Class<?>> modelClasses;

    private Configuration(Context context, List<Class<?>> modelClasses) {
        this.context = context;
        this.modelClasses = modelClasses;
    }

    public static class Builder {
        private final Context context;
        private final List<Class<?>> modelClasses = new ArrayList<Class<?>>();

        public Builder(Context context) {
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }

        public Builder addModelClass(Class<?> modelClass) {
            modelClasses.add(modelClass);
            return this;
        }

        public Configuration create() {
            return new Configuration(context, modelClasses);
        }
    }
}
