/*
 * Holds display options plus a chained Builder that gathers the same six values and passes them to
 * a new Customization in build(). Builder setters can run in any order, and unset fields keep
 * their defaults.
 */
package com.orange.essentials.otb.model.ui

/**
 * Each property accessor is synchronized on this instance, so single reads and writes are locked
 * one at a time, but reading several properties together is not one atomic step.
 */
data class Customization(
    @get:Synchronized @set:Synchronized
    var useSoshTheme: Boolean = false,
    @get:Synchronized @set:Synchronized
    var useDarkMode: Boolean? = null,
    @get:Synchronized @set:Synchronized
    var showNoticeDenyButton: Boolean = true,
    @get:Synchronized @set:Synchronized
    var noticeInformationContent: String? = null,
    @get:Synchronized @set:Synchronized
    var noticeCustomContent: String? = null,
    @get:Synchronized @set:Synchronized
    var abTestVersion: String? = null
) {

    /**
     * True for any non-null value, including an empty string.
     */
    internal fun hasCustomNoticeCustomContent(): Boolean {
        return noticeCustomContent != null
    }

    internal fun hasCustomNoticeInformationContent(): Boolean {
        return noticeInformationContent != null
    }

    /**
     * Private fields mean values enter only through the setters. Each setter returns this so calls
     * can chain.
     */
    data class Builder(
        private var useSoshTheme: Boolean = false,
        private var useDarkMode: Boolean? = null,
        private var showNoticeDenyButton: Boolean = true,
        private var noticeInformationContent: String? = null,
        private var noticeCustomContent: String? = null,
        private var abTestVersion: String? = null
    ) {
        /**
         * The result gets the values held at this moment. Later setter calls change only the
         * Builder.
         */
        fun build(): Customization {
            return Customization(
                useSoshTheme,
                useDarkMode,
                showNoticeDenyButton,
                noticeInformationContent,
                noticeCustomContent,
                abTestVersion
            )
        }

        /**
         * Allows you to choose a predetermined version of the A/B test.
         */
        fun setAbTestVersion(abTestVersion: String?): Builder {
            this.abTestVersion = abTestVersion
            return this
        }

        fun setNoticeCustomContent(noticeCustomContent: String?): Builder {
            this.noticeCustomContent = noticeCustomContent
            return this
        }

        fun setNoticeInformationContent(noticeInformationContent: String?): Builder {
            this.noticeInformationContent = noticeInformationContent
            return this
        }

        /**
         * The notice can be displayed with or without a "Refuse" button.
         */
        fun setShowNoticeDenyButton(showNoticeDenyButton: Boolean): Builder {
            this.showNoticeDenyButton = showNoticeDenyButton
            return this
        }

        /**
         * Null is the default and is kept apart from false.
         */
        fun setUseDarkMode(useDarkMode: Boolean?): Builder {
            this.useDarkMode = useDarkMode
            return this
        }

        fun setUseSoshTheme(useSoshTheme: Boolean): Builder {
            this.useSoshTheme = useSoshTheme
            return this
        }
    }

}
