/*
 * Shows a list of saved addresses, one row per AddressModel, and sends row actions back to an
 * AddressListInterface. onBindViewHolder fills each row with the name, phone, a colored type tag,
 * the locality line and a "city, state, country, zipcode" line. It also sets a radio button that
 * is checked only for the default address. Taps on remove, edit, the row or the radio button
 * report the bound position and model to the interface. The adapter reads addressList but never
 * changes it.
 */
package com.dev.fiflaany.adapters

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.dev.fiflaany.R
import com.dev.fiflaany.interfaces.AddressListInterface
import com.dev.fiflaany.models.AddressModel

/**
 * context is used only to resolve colors. The list is read by reference, so its size and order at
 * bind time decide what each position shows.
 */
class AddressListAdapter(
    private val context: Context,
    private val addressList: ArrayList<AddressModel>,
    private val addressListInterface: AddressListInterface
) : RecyclerView.Adapter<AddressListAdapter.AddressListHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AddressListAdapter.AddressListHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_address_list, parent, false)
        return AddressListHolder(view)
    }

    override fun onBindViewHolder(holder: AddressListAdapter.AddressListHolder, position: Int) {
        val address = addressList[position]
        holder.tvName.text = address.address_name

        if (address.mobile_c_code != null) {
            // The country code and number are joined with no separator, so a code "+91" and a
            // number "98765" show as "+9198765".
            holder.tvMobileNo.text = address.mobile_c_code + address.mobile
        } else {
            holder.tvMobileNo.text = address.mobile
        }

        // Any non-empty type is shown as a tag. "home" in any letter case, such as "Home" or
        // "HOME", gets the primary colors. Every other value, such as "Office", gets the blue
        // colors.
        if (!TextUtils.isEmpty(address.type)) {
            holder.tvAddressType.visibility = View.VISIBLE
            holder.tvAddressType.text = address.type
            if (address.type.equals("home", true)) {
                holder.tvAddressType.setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.colorPrimary
                    )
                )
                holder.tvAddressType.setBackgroundColor(
                    ContextCompat.getColor(
                        context,
                        R.color.lightPrimary
                    )
                )
            } else {
                holder.tvAddressType.setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.colorBlue
                    )
                )
                holder.tvAddressType.setBackgroundColor(
                    ContextCompat.getColor(
                        context,
                        R.color.colorLightBlue
                    )
                )
            }
        } else {
            // Holders are recycled, so the tag is hidden explicitly here. Otherwise a row with no
            // type could keep a tag from an earlier bind.
            holder.tvAddressType.visibility = View.GONE
        }

        if (!TextUtils.isEmpty(address.landmark)) {
            // With landmark "Near Park" and address "12 Main St" this shows "Near Park, 12 Main
            // St". With no landmark it shows only the address.
            holder.tvAddressLocality.text = address.landmark + ", " + address.address
        } else {
            holder.tvAddressLocality.text = address.address
        }

        // Builds "city, state, country" from whichever parts are present
        var location = ""

        if (address.city != null) {
            if (!TextUtils.isEmpty(address.city?.name)) {
                location = address.city?.name.toString()
            }
        }
        if (address.state != null) {
            if (!TextUtils.isEmpty(address.state?.name)) {
                // A comma is added only when an earlier part exists. With no city, state "S" and
                // country "C", the result is "S, C", not ", S, C".
                if (!TextUtils.isEmpty(location)) {
                    location = "$location, " + address.state?.name.toString()
                } else {
                    location = address.state?.name.toString()
                }
            }
        }
        if (address.country != null) {
            if (!TextUtils.isEmpty(address.country?.name)) {
                if (!TextUtils.isEmpty(location)) {
                    location = "$location, " + address.country?.name.toString()
                } else {
                    location = address.country?.name.toString()
                }
            }
        }
        if (!TextUtils.isEmpty(location)) {
            // The zipcode always comes last. Parts "A", "B", "C" and zipcode "123" give "A, B, C,
            // 123". With no parts, only the zipcode is shown.
            holder.tvAddressCountry.text = "$location, " + address.zipcode
        } else {
            holder.tvAddressCountry.text = address.zipcode
        }

        // Only is_default() == 1 counts as default. Any other value leaves the radio button
        // unchecked. The listener of the holder's previous bind is dropped first, so this check
        // does not report a selection.
        var isChecked = false
        if (address.is_default == 1) {
            isChecked = true
        }
        holder.rbAddress.setOnCheckedChangeListener(null)
        holder.rbAddress.isChecked = isChecked

        // The "default" label follows the same is_default == 1 rule as the radio button, so the
        // two always agree.
        if (address.is_default == 1) {
            holder.tvDefaultAddress.visibility = View.VISIBLE
        } else {
            holder.tvDefaultAddress.visibility = View.GONE
        }
        // The handler captures the position and model of this bind, and those are what
        // removeAddress receives on tap.
        holder.llRemove.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                addressListInterface.removeAddress(
                    position,
                    address
                )
            }
        })
        holder.llEditAddress.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                addressListInterface.editAddress(
                    position,
                    address
                )
            }

        })

        // This listener is attached only after the checked state is set above, so only a user tap
        // reaches it. Checking the radio button clicks the row, so radio and row share one
        // onSelectAddress path. Unchecking does nothing.
        holder.rbAddress.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                if (isChecked) {
                    holder.itemView.performClick()
                }
            }

        })

        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Selection is reported with the bind-time position and model. The adapter does
                // not move the check mark itself; that changes only when the list is rebound.
                addressListInterface.onSelectAddress(
                    position,
                    address
                )
            }

        })
    }

    override fun getItemCount(): Int {
        return addressList.size
    }

    /**
     * Each view is looked up once per holder, so a rebind reuses these references instead of
     * searching the layout again.
     */
    inner class AddressListHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        var rbAddress: RadioButton
        var tvName: TextView
        var tvAddressType: TextView
        var tvMobileNo: TextView
        var tvAddressLocality: TextView
        var tvAddressCountry: TextView
        var llRemove: LinearLayout
        var llEditAddress: LinearLayout
        var tvDefaultAddress: TextView

        init {
            rbAddress = itemView.findViewById(R.id.rb_address)
            tvName = itemView.findViewById(R.id.tv_name)
            tvAddressType = itemView.findViewById(R.id.tv_address_type)
            tvMobileNo = itemView.findViewById(R.id.tv_mobile_no)
            tvAddressLocality = itemView.findViewById(R.id.tv_address_locality)
            tvAddressCountry = itemView.findViewById(R.id.tv_address_country)
            llRemove = itemView.findViewById(R.id.ll_remove)
            llEditAddress = itemView.findViewById(R.id.ll_edit_address)
            tvDefaultAddress = itemView.findViewById(R.id.tv_default)
        }
    }
}
