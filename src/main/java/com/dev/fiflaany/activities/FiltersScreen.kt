/*
 * Lets the user pick filter values from a shared list of parent attributes, each holding
 * selectable children, and returns the choice to the calling activity. onCreate copies
 * ManufactureApplication.filterAttributesList into filterParentList and wires the parent list
 * (FilterByListAdapter) and the child list (FilterByTypeSelectedListAdapter) back to this activity
 * through their click callbacks. Both adapters are given the same model objects this activity
 * mutates, so toggling a flag and calling notifyDataSetChanged is how the screen redraws. Apply
 * builds the result extras from those flags, while reset, cancel and back clear the shared filter
 * state.
 */
package com.dev.fiflaany.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dev.fiflaany.ManufactureApplication
import com.dev.fiflaany.R
import com.dev.fiflaany.adapters.FilterByListAdapter
import com.dev.fiflaany.adapters.FilterByTypeSelectedListAdapter
import com.dev.fiflaany.models.FilterChildModel
import com.dev.fiflaany.models.FilterParentModel

class FiltersScreen : AppCompatActivity(), FilterByListAdapter.OnFilterByClickListener, FilterByTypeSelectedListAdapter.OnFilterByTypeClickListener {
    internal lateinit var context: Context
    /**
     * The list is new, but its elements are the same objects held by
     * ManufactureApplication.filterAttributesList, so flag changes here also show through that
     * list.
     */
    private var filterParentList: ArrayList<FilterParentModel> = ArrayList()
    private lateinit var filterByListAdapter: FilterByListAdapter
    /**
     * This field and the next record the parent index and child index most recently toggled in
     * onFilterByTypeSelect.
     */
    private var filterById = 0
    private var filterByTypeId = 0
    private lateinit var filterByTypeSelectedListAdapter: FilterByTypeSelectedListAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_filters_screen)
        context = this

        // Reset clears every parent and child flag and the shared params but stays on this screen.
        // It also clears the highlight on the parent being viewed, so no parent is marked current
        // until another is tapped.
        findViewById<LinearLayout>(R.id.ll_reset).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                ManufactureApplication.filterAttributesList = ArrayList()
                ManufactureApplication.filterParams = ""
                for (i in 0 until filterParentList.size){
                    filterParentList[i].isFilterSelected = false
                    filterParentList[i].isFilterChildSelected = false

                    for (j in 0 until filterParentList[i].filterChildList.size){
                        filterParentList[i].filterChildList[j].isSelected = false
                    }
                }
                filterByListAdapter.notifyDataSetChanged()
                filterByTypeSelectedListAdapter.notifyDataSetChanged()
            }

        })

        findViewById<LinearLayout>(R.id.ll_apply).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                var filterParams = ""
                var filterTitle = ""
                var filterCount = 0
                // isFilterSelected is reused here: it stops meaning "parent being viewed" and is
                // set below only for parents with a selected child, which the title loop relies
                // on.
                for (i in 0 until filterParentList.size)
                    filterParentList[i].isFilterSelected = false

                // Collect selected children as comma-separated "parentId_filterType" entries
                for (i in 0 until filterParentList.size)
                    for (j in 0 until filterParentList[i].filterChildList.size){

                        // With parent 3 having children red and blue selected and parent 7 having
                        // L, filterParams becomes "3_red,3_blue,7_L".
                        if (filterParentList[i].filterChildList[j].isSelected){

                            filterParentList[i].isFilterSelected = true

                            if (!TextUtils.isEmpty(filterParams))
                                filterParams += "," + filterParentList[i].id + "_" + filterParentList[i].filterChildList[j].filterType
                            else
                                filterParams = "" + filterParentList[i].id + "_" + filterParentList[i].filterChildList[j].filterType
                        }
                    }

                // filterCount counts parents with a selected child and filterTitle joins their
                // attribute names in list order; attribute must be non-null for those parents. In the
                // example above filterCount is 2.
                for (i in 0 until filterParentList.size){
                    if (filterParentList[i].isFilterSelected){
                        ++filterCount

                        if (!TextUtils.isEmpty(filterTitle))
                            filterTitle += "," + filterParentList[i].attribute!!.name
                        else
                            filterTitle = "" + filterParentList[i].attribute!!.name
                    }
                }

                // The params are kept on ManufactureApplication as well as returned in the intent.
                ManufactureApplication.filterParams = filterParams

                val intent = Intent()
                // In the example above the extras are filter_data "3_red,3_blue,7_L", filterTitle
                // with the two attribute names joined by a comma, and filterCount 2.
                intent.putExtra("filter_data", filterParams)
                intent.putExtra("filterTitle", filterTitle)
                intent.putExtra("filterCount", filterCount)
                setResult(RESULT_OK, intent)
                finish()
            }

        })

        // Cancel clears the shared filter state and returns RESULT_CANCELED with no extras, the
        // same as onBackPressed.
        findViewById<TextView>(R.id.tx_cancel).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                ManufactureApplication.filterAttributesList = ArrayList()
                ManufactureApplication.filterParams = ""
                setResult(RESULT_CANCELED)
                finish()
            }

        })

        findViewById<RecyclerView>(R.id.rec_filter_by_view).setHasFixedSize(true)
        findViewById<RecyclerView>(R.id.rec_selected_filter_view).setHasFixedSize(true)
        findViewById<RecyclerView>(R.id.rec_filter_by_view).layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        findViewById<RecyclerView>(R.id.rec_selected_filter_view).layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)

        // Copying into a fresh list lets the reset handler replace the shared list while this
        // screen keeps working on its own list.
        filterParentList = ArrayList()
        filterParentList.addAll(ManufactureApplication.filterAttributesList)

        if (filterParentList.size > 0){
            findViewById<LinearLayout>(R.id.ll_filters).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_no_filter_data).visibility = View.GONE

            // At this point isFilterSelected marks the parent whose children are shown, and the
            // first parent is the default. Index 0 is safe only because size > 0 is checked above.
            for (i in 0 until filterParentList.size)
                filterParentList[i].isFilterSelected = false

            filterParentList[0].isFilterSelected = true

            filterByListAdapter = FilterByListAdapter(context, filterParentList, this)
            findViewById<RecyclerView>(R.id.rec_filter_by_view).adapter = filterByListAdapter

            // The third argument is the parent's index in filterParentList, which the adapter
            // passes back as parentId to onFilterByTypeSelect, so it must match the list position.
            filterByTypeSelectedListAdapter = FilterByTypeSelectedListAdapter(context, filterParentList[0].filterChildList, 0, this)
            findViewById<RecyclerView>(R.id.rec_selected_filter_view).adapter = filterByTypeSelectedListAdapter
        }else{
            findViewById<LinearLayout>(R.id.ll_filters).visibility = View.GONE
            findViewById<TextView>(R.id.tv_no_filter_data).visibility = View.VISIBLE
        }
    }

    override fun onBackPressed() {
        ManufactureApplication.filterAttributesList = ArrayList()
        ManufactureApplication.filterParams = ""
        setResult(RESULT_CANCELED)
        finish()
    }

    /**
     * Makes pos the only highlighted parent, then builds a new child adapter for that parent.
     * Replacing the field means later notifyDataSetChanged calls reach the adapter that is
     * actually shown.
     */
    override fun onFilterBySelect(pos: Int) {
        filterParentList[pos].isFilterSelected = true

        for (i in 0 until filterParentList.size){
            if (i != pos)
                filterParentList[i].isFilterSelected = false
        }

        filterByListAdapter.notifyDataSetChanged()

        filterByTypeSelectedListAdapter = FilterByTypeSelectedListAdapter(context, filterParentList[pos].filterChildList, pos, this)
        findViewById<RecyclerView>(R.id.rec_selected_filter_view).adapter = filterByTypeSelectedListAdapter
    }

    /**
     * parentId is a list index (the one given to the adapter), not the parent model's id. Tapping
     * a child twice returns it to unselected.
     */
    override fun onFilterByTypeSelect(parentId: Int, pos: Int) {
        filterById = parentId
        filterByTypeId = pos
        filterParentList[parentId].filterChildList[pos].isSelected = !filterParentList[parentId].filterChildList[pos].isSelected
        filterByTypeSelectedListAdapter.notifyDataSetChanged()

        // Set while any child of the parent is selected, not only the one just toggled.
        filterParentList[parentId].isFilterChildSelected = filterParentList[parentId].filterChildList.any { it.isSelected }

        filterByListAdapter.notifyDataSetChanged()
    }
}
