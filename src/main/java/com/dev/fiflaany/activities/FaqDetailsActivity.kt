/*
 * Builds an FAQ screen with two sections of question titles and a detail pane for a chosen
 * question. Each init*FaqList method refills the shared faqTitleList and then calls
 * initDetailsView. That method turns the current list into a section appended to
 * ll_faq_details_dynamic, so sections appear in call order. Tapping a question hides the list and
 * shows the detail pane with the question text and two feedback buttons. Back, from either the
 * toolbar arrow or the system key, returns from the pane to the list and otherwise closes the
 * activity.
 */
package com.dev.fiflaany.activities

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.dev.fiflaany.R
import com.dev.fiflaany.models.FaqListModel
import kotlinx.android.synthetic.main.activity_faq_details.*

class FaqDetailsActivity : AppCompatActivity() {

    // Section title from the "title" extra; it is shown in both the toolbar and the list header,
    // and restored into them when leaving the detail pane.
    private var title = ""
    // Working buffer read by initDetailsView; each section builder replaces it with a new list
    // before that call, so after onCreate it holds only the last section's questions.
    private var faqTitleList: ArrayList<FaqListModel> = ArrayList()
    lateinit var context: Context

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_faq_details)
        context = this

        getDataFromIntent()
        tv_title.text = title

        tv_faq_title.text = title
        iv_back.setOnClickListener {
            // A GONE ll_faq_details_dynamic means the detail pane is open; this mirrors
            // onBackPressed so both back paths behave the same.
            if (ll_faq_details_dynamic.visibility == View.GONE) {
                tv_faq_title.visibility = View.VISIBLE
                ll_faq_details_dynamic.visibility = View.VISIBLE
                ll_faq_title_Details.visibility = View.GONE
                tv_faq_title.text = title
                tv_title_question.text = title
            } else {
                finish()
            }

        }

        // This order sets the order on screen: the reselling section is added above the
        // share-products section.
        initResellingFaqList()
        initShareProductsFaqList()

        // The two feedback buttons act as a single choice: tapping one gives it the selected
        // background with white text and resets the other to the bordered primary style.
        tv_not_really.setOnClickListener {
            tv_yes_thanks.background =
                ContextCompat.getDrawable(
                    this@FaqDetailsActivity,
                    R.drawable.bg_primary_border_rectangle_round_corner
                )
            tv_yes_thanks.setTextColor(
                ContextCompat.getColor(
                    this@FaqDetailsActivity,
                    R.color.colorPrimary
                )
            )
            tv_not_really.background =
                ContextCompat.getDrawable(
                    this@FaqDetailsActivity,
                    R.drawable.bg_product_variant_selected
                )
            tv_not_really.setTextColor(
                ContextCompat.getColor(
                    this@FaqDetailsActivity,
                    R.color.white
                )
            )
        }
        tv_yes_thanks.setOnClickListener {
            tv_not_really.background =
                ContextCompat.getDrawable(
                    this@FaqDetailsActivity,
                    R.drawable.bg_primary_border_rectangle_round_corner
                )
            tv_not_really.setTextColor(
                ContextCompat.getColor(
                    this@FaqDetailsActivity,
                    R.color.colorPrimary
                )
            )
            tv_yes_thanks.background =
                ContextCompat.getDrawable(
                    this@FaqDetailsActivity,
                    R.drawable.bg_product_variant_selected
                )
            tv_yes_thanks.setTextColor(
                ContextCompat.getColor(
                    this@FaqDetailsActivity,
                    R.color.white
                )
            )
        }

    }

    private fun getDataFromIntent() {
        // Only a non-null "title" extra replaces the empty default, so the toString below never
        // turns a missing value into the text "null".
        if (intent != null && intent.extras != null && intent.extras!!
                .getString("title") != null
        ) {
            title = intent.extras!!.getString("title").toString()
        }
    }

    private fun initResellingFaqList() {
        // A new list rather than clear(): initDetailsView reads this field, and earlier sections
        // have already copied their titles into views.
        faqTitleList = ArrayList()
        faqTitleList.add(
            FaqListModel(
                title = "How do I earn with Shopwise?"
            )
        )
        faqTitleList.add(
            FaqListModel(
                title = "How does Shopwise help me in my reselling journey?"
            )
        )
        faqTitleList.add(
            FaqListModel(
                title = "What about quality of products?"
            )
        )
        faqTitleList.add(
            FaqListModel(
                title = "How do I get my first order?"
            )
        )
        faqTitleList.add(
            FaqListModel(
                title = "What is Shopwise?"
            )
        )
        faqTitleList.add(
            FaqListModel(
                title = "What is reselling with Shopwise?"
            )
        )
        // Shadows the activity's title field; this one is only the section header text.
        val title = getString(R.string.understanding_and_reselling)
        initDetailsView(title)
    }

    private fun initShareProductsFaqList() {
        faqTitleList = ArrayList()
        faqTitleList.add(
            FaqListModel(
                title = "How do I share product on Whatsapp?"
            )
        )
        faqTitleList.add(
            FaqListModel(
                title = "How to find out what to share?"
            )
        )
        faqTitleList.add(
            FaqListModel(
                title = "How do I share products on Facebook?"
            )
        )
        faqTitleList.add(
            FaqListModel(
                title = "Whay is it important to share?"
            )
        )
        faqTitleList.add(
            FaqListModel(
                title = "Do I have to check the availability of the stock before sharing the product?"
            )
        )
        faqTitleList.add(
            FaqListModel(
                title = "How do I become better at sales?"
            )
        )
        val title = getString(R.string.share_products)
        initDetailsView(title)
    }

    // Inflates one section layout, fills it with one row for each entry of faqTitleList and
    // appends it. Nothing is removed, so calling it again adds another section, and an empty list
    // yields a header with no rows.
    private fun initDetailsView(title: String) {
        val sectionView = LayoutInflater.from(context).inflate(
            R.layout.item_faq_details_list,
            ll_faq_details_dynamic, false
        )

        val tvTitle = sectionView.findViewById<TextView>(R.id.tv_faq_main_title)
        val llTitle = sectionView.findViewById<LinearLayout>(R.id.ll_faq_title_list)
        tvTitle.text = title

        for (i in 0 until faqTitleList.size) {
            val rowView =
                LayoutInflater.from(context).inflate(
                    R.layout.item_faq_title_list,
                    llTitle,
                    false
                )

            val tvListTitle = rowView.findViewById<TextView>(R.id.tv_faq_list_title)
            tvListTitle.text = faqTitleList[i].title
            // Every row opens the same detail pane, differing only in the question text shown;
            // both feedback buttons start unselected each time a question is opened.
            tvListTitle.setOnClickListener {
                tv_faq_title.visibility = View.GONE
                ll_faq_details_dynamic.visibility = View.GONE
                ll_faq_title_Details.visibility = View.VISIBLE
                tv_title_question.text = tvListTitle.text.toString().trim()

                tv_yes_thanks.background =
                    ContextCompat.getDrawable(
                        this@FaqDetailsActivity,
                        R.drawable.bg_primary_border_rectangle_round_corner
                    )
                tv_yes_thanks.setTextColor(
                    ContextCompat.getColor(
                        this@FaqDetailsActivity,
                        R.color.colorPrimary
                    )
                )
                tv_not_really.background =
                    ContextCompat.getDrawable(
                        this@FaqDetailsActivity,
                        R.drawable.bg_primary_border_rectangle_round_corner
                    )
                tv_not_really.setTextColor(
                    ContextCompat.getColor(
                        this@FaqDetailsActivity,
                        R.color.colorPrimary
                    )
                )
            }
            llTitle.addView(rowView)
        }
        ll_faq_details_dynamic.addView(sectionView)
    }

    override fun onBackPressed() {
        // Same toggle as the toolbar back arrow: close the detail pane and restore the section
        // title, or finish when the list is already showing.
        if (ll_faq_details_dynamic.visibility == View.GONE) {
            tv_faq_title.visibility = View.VISIBLE
            ll_faq_details_dynamic.visibility = View.VISIBLE
            ll_faq_title_Details.visibility = View.GONE
            tv_faq_title.text = title
            tv_title_question.text = title
        } else {
            finish()
        }
    }
}
