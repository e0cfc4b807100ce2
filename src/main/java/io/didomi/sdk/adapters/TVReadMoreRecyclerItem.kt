package io.didomi.sdk.adapters

/**
 * Rows of the TV "read more" pages: a spacer at the top, a title with its description, a text.
 */
internal sealed class TVReadMoreRecyclerItem(val id: String) {

    class Header : TVReadMoreRecyclerItem("header")

    class TitleDescriptionItem(val title: String, val description: String) : TVReadMoreRecyclerItem("title:$title")

    class TextItem(val text: String) : TVReadMoreRecyclerItem("text:$text")

    companion object {
        @JvmStatic
        fun headerViewType() = 0

        @JvmStatic
        fun titleDescriptionViewType() = 1

        @JvmStatic
        fun textViewType() = 2
    }
}
