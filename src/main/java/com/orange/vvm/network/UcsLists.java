package com.orange.vvm.network;

import java.util.List;

/**
 * Contains UCS list
 */
@SuppressWarnings("WeakerAccess")
public class UcsLists {

    /** List of Sosh UCS.*/
    public List<String> soshUcs;

    /** List of Orange UCS.*/
    public List<String> orangeUcs;

}
