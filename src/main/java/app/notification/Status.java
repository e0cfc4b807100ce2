package app.notification;

import android.os.Bundle;

import app.voicemail.provisioning.ProvisioningStatus;
import omtp.stack.client.vvm.core.status.ReturnCode;

public class Status extends Notification2 {
    public static Status create(ProvisioningStatus provisioningStatus, ReturnCode returnCode, String tuiNumber) {
        return new Builder()
                .provisioningStatus(provisioningStatus)
                .returnCode(returnCode)
                .tuiNumber(tuiNumber)
                .build();
    }

    private Status(Bundle bundle) {
        super("com.orange.labs.uk.omtp.notification.STATUS", bundle);
    }

    public static class Builder {
        private final Bundle bundle = new Bundle();

        public Status build() {
            return new Status(bundle);
        }

        public Builder provisioningStatus(ProvisioningStatus provisioningStatus) {
            if (provisioningStatus != null) {
                bundle.putInt("provisioning_status", provisioningStatus.ordinal());
            }
            return this;
        }

        public Builder returnCode(ReturnCode returnCode) {
            if (returnCode != null) {
                bundle.putInt("return_code", returnCode.ordinal());
            }
            return this;
        }

        public Builder tuiNumber(String tuiNumber) {
            bundle.putString("tui_number", tuiNumber);
            return this;
        }
    }
}
