/*
 * Fixed layout ids; AboutFragment inflates layoutContainer as its root view.
 */
package com.orange.settings.about;

public final class AboutLayouts {

    public static final int layoutTabPage = 2131558445;
    public static final int layoutFragment = 2131558447;
    public static final int layoutSwitchRow = 2131558448;
    public static final int layoutContainer = 2131558450;
}
