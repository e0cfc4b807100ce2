/*
 * Enumerates three message-table columns, each holding a column name, an SQL type and a version
 * (all 1), and exposes them through AccountDetails: getLabel returns the column name, getAddress
 * the SQL type and getType the version.
 */
package com.orange.labs.uk.omtp.voicemail.columns;

import app.voicemail.model.AccountDetails;

public enum MessageTableColumn implements AccountDetails {
    MESSAGE_UID("msg_uid", "TEXT PRIMARY KEY", 1),
    MESSAGE_URI("msg_uri", "TEXT", 1),
    READ("read", "INTEGER", 1);

    private final String columnName;
    private final String sqlType;
    private final int version;

    private MessageTableColumn(String columnName, String sqlType, int version) {
        this.columnName = columnName;
        this.sqlType = sqlType;
        this.version = version;
    }

    @Override
    public String getAddress() {
        return this.sqlType;
    }

    @Override
    public int getType() {
        return this.version;
    }

    @Override
    public String getLabel() {
        return this.columnName;
    }
}
