/*
 * Builds an upload form by inflating its layout into itself and keeping references to the
 * requirements, formats, free-space and files-left texts, the attachment list and the add-file
 * button. These views are set in the constructor and are read-only from outside. The activity,
 * upload manager, intent dispatcher and requirements are lateinit and throw if read before the
 * owner assigns them.
 */
package com.orange.ob1.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.ob1.core.file.AttachmentsRequirements
import com.ob1.core.file.FileUploadIntentDispatcher
import com.ob1.core.file.FilesUploadManager
import design.system.components.R

public class Ob1UploadForm : LinearLayout {

  public lateinit var callingActivity: AppCompatActivity

  public lateinit var filesUploadManager: FilesUploadManager

  public lateinit var fileUploadIntentDispatcher: FileUploadIntentDispatcher

  public lateinit var attachmentsRequirements: AttachmentsRequirements

  public lateinit var tvRequirements: TextView
    private set

  public lateinit var tvFormats: TextView
    private set

  public lateinit var llAttachments: LinearLayout
    private set

  public lateinit var tvFreespace: TextView
    private set

  public lateinit var tvAddfilesLeft: TextView
    private set

  public lateinit var btAddfile: Button
    private set

  /**
   * Only the two-argument constructor exists, so creating the view needs an AttributeSet, as when
   * it is inflated from XML.
   */
  public constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
    initViews(context)
  }

  private fun initViews(context: Context) {
    // With attachToRoot true, the layout's views become children of this form and the form itself
    // is returned, so the lookups search its subtree.
    var view = LayoutInflater.from(context).inflate(R.layout.ob1_upload_form_layout, this, true)
    tvRequirements = view.findViewById<TextView>(R.id.ob1_upload_form_layout_tv_requirements)
    tvFormats = view.findViewById<TextView>(R.id.ob1_upload_form_layout_tv_formats)
    llAttachments = view.findViewById<LinearLayout>(R.id.ob1_upload_form_layout_ll_files)
    tvFreespace = view.findViewById<TextView>(R.id.ob1_upload_form_layout_tv_freespace)
    tvAddfilesLeft = view.findViewById<TextView>(R.id.ob1_upload_form_layout_tv_addfiles_left)
    btAddfile = view.findViewById<Button>(R.id.ob1_upload_form_layout_bt_addfile)
    isFocusable = true
    return
  }
}
