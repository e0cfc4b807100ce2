package omtp.stack.client.vvm.core.status;

/** The return code of a STATUS SMS (rc=): the ordinal is the code. */
public enum ReturnCode {
    SUCCESS,
    SYSTEM_ERROR,
    SUBSCRIBER_ERROR,
    MAILBOX_UNKNOWN,
    VVM_NOT_ACTIVATED,
    VVM_NOT_PROVISIONED,
    VVM_CLIENT_UKNOWN,
    VVM_MAILBOX_NOT_INITIALIZED
}
