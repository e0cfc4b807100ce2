package com.orange.labs.uk.omtp.voicemail.localvoicemailprovider;

import app.voicemail.model.AccountDetails;

/**
 * ENUM to store final variables as column attributes in voicemail table:
 * <table> <caption>VoicemailColumn</caption>
 *    <tr><th>columnName   </th><th>columnType</th>           <th>columnFlag </th></tr>
 *    <tr><td>_ID</td>         <td>INTEGER PRIMARY KEY AUTOINCREMENT</td><td>5</td></tr>
 *    <tr><td>NUMBER</td>      <td>TEXT</td>                 <td>5</td></tr>
 *    <tr><td>DATE</td>        <td>INTEGER</td>              <td>5</td></tr>
 *    <tr><td>DURATION</td>     <td>INTEGER</td>             <td>5</td></tr>
 *    <tr><td>IS_READ</td>     <td>INTEGER</td>              <td>5</td></tr>
 *    <tr><td>HAS_CONTENT</td> <td>INTEGER</td>              <td>5</td></tr>
 *    <tr><td>IS_IMPORTANT</td> <td>INTEGER</td>             <td>8</td></tr>
 *    <tr><td>MIME_TYPE</td>   <td>TEXT</td>                 <td>5</td></tr>
 *    <tr><td>IS_DOWNLOAD_FAILED</td> <td>INTEGER</td>       <td>10</td></tr>
 *    <tr><td>TRANSCRIPTION</td><td>TEXT</td>                <td>11</td></tr>
 *    <tr><td>SOURCE_DATA</td> <td>TEXT</td>                 <td>5</td></tr>
 *    <tr><td>SOURCE_PACKAGE</td> <td>TEXT</td>              <td>5</td></tr>
 *    <tr><td>_DISPLAY_NAME</td> <td>TEXT</td>
 *    <tr><td>_SIZE</td>       <td>TEXT</td> the size of the file in bytes</tr>
 *    <tr><td>_DATA</td>       <td>TEXT</td> absolute path to the data file</tr>
 *    <tr><td>NATIVE_VOICEMAIL_URI</td> <td>TEXT</td>
 *    <tr><td>IS_ARCHIVED</td> <td>INTEGER</td>
 *    <tr><td>ARCHIVE_NAME</td> <td>TEXT</td>
 *
 * </table>
 */

public enum VoicemailColumn implements AccountDetails {

    //voicemail table attributes
    _ID("_id", "INTEGER PRIMARY KEY AUTOINCREMENT",5),
    NUMBER("number","TEXT",5),
    /**
     * Date of the voicemail, of type INTEGER
     */
    DATE("date","INTEGER",5),
    /**
     * Duration of voicemail
     */
    DURATION("duration","INTEGER", 5),

    /**
     * This column is used for storing flag whether voicemail has been viewed or not,
     * if this is set to zero, then voicemail is not viewd yet
     */
    IS_READ("is_read", "INTEGER", 5),

    /**
     * Has_content column stores flag whether voicemail content exists or not (boolean),
     * If zero, voicemail does not have any content
     */
    HAS_CONTENT("has_content", "INTEGER",5),

    /**
     * Is_important column stores flag whether user tagged the voicemail as important.
     * 1 means confirmed important.
     */
    IS_IMPORTANT("is_important", "INTEGER",8),
    /**
     * Set together with HAS_CONTENT whenever content is written.
     */
    MIME_TYPE("mime_type", "TEXT", 5),
    /**
     * Stored as 1 or 0, and read back as true only when it is 1.
     */
    IS_DOWNLOAD_FAILED("is_download_failed", "INTEGER",10),
    TRANSCRIPTION("transcription", "TEXT", 11),
    /**
     * getBySourceData expects at most one row per value.
     */
    SOURCE_DATA("source_data", "TEXT", 5),
    SOURCE_PACKAGE("source_package", "TEXT", 5),

    //columns related to local voicemails
    _DISPLAY_NAME("_display_name", "TEXT", 5),

    /**
     * the size of the file in bytes
     */
    _SIZE("_size", "TEXT", 5),

    /**
     * absolute path to the data file
     */
    _DATA("_data", "TEXT", 5),
    /**
     * Stored as the Uri's string form and parsed back with Uri.parse. It stays null when absent.
     */
    NATIVE_VOICEMAIL_URI("native_voicemail_uri", "TEXT", 5),
    /**
     * Written as 1 or 0 by toContentValues, while archive() puts true.
     */
    IS_ARCHIVED("is_archived", "INTEGER",12),
    ARCHIVE_NAME("archive_name", "TEXT", 12);



    private final String columnName;
    private final String columnType;
    private final int columnFlags;


    /**
     * The name is what the store uses as the database key and in selections. The type and flags
     * are exposed through the interface getters.
     */
    VoicemailColumn(String columnName, String columnType, int flags){
        this.columnName=columnName;
        this.columnType=columnType;
        this.columnFlags=flags;
    }

    /**
     * Returns the SQL column type, e.g. "INTEGER PRIMARY KEY AUTOINCREMENT" for _ID.
     */
    @Override
    public String getAddress() {
        return columnType;
    }

    /**
     * Returns the integer flag given to each constant, not the SQL type.
     */
    @Override
    public int getType() {
        return columnFlags;
    }

    /**
     * Returns the column name, e.g. "source_data", used for ContentValues keys, cursor lookups and
     * selections.
     */
    @Override
    public String getLabel() {return columnName;}
}
