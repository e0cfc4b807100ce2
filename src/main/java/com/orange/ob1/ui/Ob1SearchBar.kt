package com.orange.ob1.ui

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Typeface
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextWatcher
import android.text.style.StyleSpan
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.orange.ob1.R
import com.orange.ob1.utils.getColorCompat

/**
 * A form search input with enhanced features, compared to a
 * regular [Ob1FormEditText].
 * A search result, calculated by [autoCompleteResults], which is hidden and revealed by changing the text the user has entered.
 * The part of a result the user hasn't typed yet appears bold. When the user types `a`, and one
 * of the [autoCompleteResults] is `apple`, the word `apple`, but not the `a` will appear bold.
 * Results wont be shown if the [textInputEditText] is empty.
 * An icon, which calls [iconTapped] when tapped.
 *
 * Parameters:
 * @property minLength the minimum amount of characters needed in [textInputEditText] to show results
 * @property maxResults the maximum amount of results to be shown
 */
class Ob1SearchBar(mContext: Context, pAttrs: AttributeSet) : Ob1FormEditText(mContext, pAttrs) {

    var itemTapped: ((String) -> Unit)? = null
    var iconTapped: (() -> Unit)? = null
    var handleSearchKeyboardClick: (() -> Unit)? = null

    /** produces the search results, called when [textInputEditText]'s value changes and is long enough */
    var autoCompleteResults: ((String) -> List<String>)? = null
        set(value) {
            field = value
        }

    private val resultContainer: LinearLayout = findViewById(R.id.result_container)
    private var maxResults: Int = DEFAULT_MAX_RESULTS
    private val loadingBar: ProgressBar = findViewById(R.id.ob1_search_bar_loading)
    private var minLength: Int = DEFAULT_MIN_SEARCH_LENGTH

    init {
        addTextWatcher(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                updateResults(s.toString())
            }

        })

        textInputEditText.setOnTouchListener(object : View.OnTouchListener {
            @SuppressLint("ClickableViewAccessibility")
            override fun onTouch(view: View?, event: MotionEvent?): Boolean {
                event?.let {
                    if (it.action == MotionEvent.ACTION_UP) {
                        // a tap on the right compound drawable counts as an icon tap
                        if (event.x >= (textInputEditText.width - textInputEditText.compoundDrawables[ICON_INDEX].bounds.width())) {
                            iconTapped?.invoke()
                            return true
                        }
                    }
                }
                return false
            }
        })

        textInputEditText.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // Fires only for an ENTER key-down event. An editor action with a null event does
                // not trigger the callback.
                if (event != null && event.action == KeyEvent.ACTION_DOWN && event.keyCode == KeyEvent.KEYCODE_ENTER) {
                    handleSearchKeyboardClick?.invoke()
                }
                // Returns false so the default editor action handling still runs.
                return false
            }

        })

        val typedArray =
            context.obtainStyledAttributes(pAttrs, R.styleable.Ob1SearchBar)
        // XML attributes override the defaults. Absent attributes keep DEFAULT_MAX_RESULTS and
        // DEFAULT_MIN_SEARCH_LENGTH.
        maxResults =
            typedArray.getInteger(R.styleable.Ob1SearchBar_maxResults, DEFAULT_MAX_RESULTS)
        minLength =
            typedArray.getInteger(R.styleable.Ob1SearchBar_minLength, DEFAULT_MIN_SEARCH_LENGTH)
        typedArray.recycle()
    }

    companion object {
        val DEFAULT_MAX_RESULTS = 10

        val DEFAULT_MIN_SEARCH_LENGTH = 0

        val ICON_INDEX = 2
    }

    /**
     * Clears first so repeated calls replace the list rather than append to it.
     */
    private fun showResults(typedCharacters: Int, results : List<String>) {
        clearResults()

        for (result in results) {

            val resultItem = View.inflate(context, R.layout.ob1_search_bar_item, null)
            val resultText = SpannableString(result)
            // Bold starts at the typed length whether or not the result begins with the typed
            // text. For example, typing "ap" (2) with result "apple" bolds "ple" (indices 2 to 5).
            resultText.setSpan(
                StyleSpan(Typeface.BOLD),
                minOf(typedCharacters, resultText.length),
                resultText.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            val resultTextView = resultItem.findViewById<TextView>(R.id.result_text)
            resultTextView.text = resultText

            resultItem.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // setText fires the text watcher, which runs updateResults on the full text
                    // and may show the list again. hideResults comes after it so that list is
                    // removed.
                    textInputEditText.setText(resultText.toString())
                    itemTapped?.invoke(resultText.toString())
                    hideResults()
                }

            })

            resultContainer.addView(resultItem)
        }
    }

    private fun clearResults(){
        resultContainer.removeAllViews()
    }

    private fun filterResults(searchText: String) : List<String> {
        val results: List<String> = autoCompleteResults?.invoke(searchText) ?: listOf()
        // Keeps only the first maxResults items. With the default of 10, a list of 15 becomes its
        // first 10.
        return if (results.size > maxResults) results.subList(
            0,
            maxResults
        ) else results
    }


    private fun updateResults(text: String) {
        // The empty check is needed because the default minLength is 0, which empty text would
        // otherwise pass.
        if (text.isNotEmpty() && text.length >= minLength) {

            val results = filterResults(text)
            if (results.isEmpty()){
                hideResults()
                return
            }
            // The container is shown before it is filled, and only when there is at least one
            // result.
            resultContainer.visibility = View.VISIBLE
            showResults(text.length, results)

        } else {
            hideResults()
        }
    }

    fun hideResults() {
        clearResults()
        resultContainer.visibility = View.GONE
    }

    override fun initLayout(context: Context) {
        LayoutInflater.from(context).inflate(R.layout.ob1_search_bar, this, true)
    }

    /**
     * Hint and text colour are restored only while the field is enabled. The counter is always
     * turned off.
     */
    override fun resetError() {
        if (textInputEditText.isEnabled) {
            textInputLayout.setHintTextAppearance(R.style.Ob1HintTextAppearance)
            textInputEditText.setTextColor(getColorCompat(context, R.color.ob1_text))
        }
        textInputLayout.isCounterEnabled = false
        // Helper text stays visible only when it holds non-blank text.
        helperTextView.visibility = when {
            helperTextView.text.isNullOrBlank() -> GONE
            else -> VISIBLE
        }
    }
}
