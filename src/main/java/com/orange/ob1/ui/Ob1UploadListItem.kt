/*
 * Builds one row of an upload list. It is a constraint layout that inflates a delete icon, a file
 * name and a size into itself, then applies the list background, minimum height and horizontal
 * padding from resources. The file name is drawn underlined.
 */
package com.orange.ob1.ui

import android.content.Context
import android.graphics.Paint
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import design.system.components.R
import design.system.components.extensions.getColorCompat

public class Ob1UploadListItem : ConstraintLayout {

  public lateinit var ivDelete: ImageView
    private set

  public lateinit var tvFilename: TextView
    private set

  public lateinit var tvSize: TextView
    private set

  public constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
    initViews(context)
    setBackgroundColor(context.getColorCompat(R.color.list_item_background))
    // Sets both View's minimum height and ConstraintLayout's own minimum height to the same
    // dimension, truncated to whole pixels.
    setMinimumHeight(getResources().getDimension(R.dimen.list_item_min_height).toInt())
    setMinHeight(getResources().getDimension(R.dimen.list_item_min_height).toInt())
    setPadding(getResources().getDimension(R.dimen.list_item_horizontal_padding).toInt(), 0, getResources().getDimension(R.dimen.list_item_horizontal_padding).toInt(), 0)
  }

  private fun initViews(context: Context) {
    var view = LayoutInflater.from(context).inflate(R.layout.ob1_upload_list_item, this, true)
    ivDelete = view.findViewById<ImageView>(R.id.ob1_upload_list_item_iv_delete)
    tvFilename = view.findViewById<TextView>(R.id.ob1_upload_list_item_tv_filename)
    tvSize = view.findViewById<TextView>(R.id.ob1_upload_list_item_tv_size)
    // ORs the underline flag into the existing paint flags so that other flags, such as
    // anti-aliasing, stay set.
    tvFilename.setPaintFlags(tvFilename.getPaintFlags().or(Paint.UNDERLINE_TEXT_FLAG))
    isFocusable = true
    return
  }
}
