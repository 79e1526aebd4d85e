// Stand-in for com.google.android.gms:play-services-gcm: not served by any registry here; nor is the Play services scheduler it talks to.
// A one-off task; the builder takes the window, update, network and charging settings the app sets, which this stand-in does not apply.
package com.google.android.gms.gcm;

public class OneoffTask extends Task {

    private OneoffTask(Builder builder) {
        super(builder.service, builder.tag);
    }

    public static class Builder {
        private Class<? extends GcmTaskService> service;
        private String tag;

        public Builder setService(Class<? extends GcmTaskService> service) {
            this.service = service;
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        /** Not applied: the task runs when scheduled. */
        public Builder setExecutionWindow(long windowStartDelaySeconds, long windowEndDelaySeconds) {
            return this;
        }

        /** Not applied: nothing is kept pending to replace. */
        public Builder setUpdateCurrent(boolean updateCurrent) {
            return this;
        }

        /** Not applied: no network condition is checked. */
        public Builder setRequiredNetwork(int requiredNetworkState) {
            return this;
        }

        /** Not applied: no charging condition is checked. */
        public Builder setRequiresCharging(boolean requiresCharging) {
            return this;
        }

        public OneoffTask build() {
            return new OneoffTask(this);
        }
    }
}
