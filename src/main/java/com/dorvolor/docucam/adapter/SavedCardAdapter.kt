/*
 * Lists saved payment cards in a RecyclerView, one row each with card number, expiry, brand image
 * and a radio button. The selection lives in each bean's isRadioSelected flag. A tap on a row or
 * on its radio button rewrites the flags across the whole list, and notifyDataSetChanged then
 * rebinds every row. On rebind each radio button reads its state back from its bean, so the flags,
 * not the views, decide what shows as checked.
 */
package com.dorvolor.docucam.adapter

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView
import com.dorvolor.docucam.R
import com.dorvolor.docucam.common.CardType
import com.dorvolor.docucam.model.Card_NewBean

/**
 * The constructor throws if cardlist is null, because init forces it non-null.
 */
class SavedCardAdapter(context: Activity, var cardlist:ArrayList<Card_NewBean>?) :RecyclerView.Adapter<SavedCardAdapter.ViewHolder>() {

    /**
     * Holds the bean bound most recently, so it changes on every onBindViewHolder call.
     */
    internal lateinit var bean: Card_NewBean
    private var lastSelectedPosition = -1
    private val cList: ArrayList<Card_NewBean>

    init {
        cList = cardlist!!
    }

    internal var context: Context = context

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SavedCardAdapter.ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.row_savedcards, parent, false)
        return ViewHolder(v)
    }

    override fun getItemCount(): Int {
        // Reads cardlist, not cList, so the count follows whatever list the public property holds.
        return cardlist!!.size
    }

    @SuppressLint("LongLogTag")
    override fun onBindViewHolder(holder: SavedCardAdapter.ViewHolder, position: Int) {
        bean = cardlist!!.get(position)
        holder.tvCardNo.text=cardlist!!.get(position).card_number
        // The parts are joined without padding: exp_month 3 and exp_year 27 show as "3/27".
        holder.tvMonth_Year.text=cardlist!!.get(position).exp_month.toString() + "/"+cardlist!!.get(position).exp_year.toString()

        if(cardlist!!.get(position).isRadioSelected==true){
            holder.rbPlan.isChecked=true
        }else{
            holder.rbPlan.isChecked=false
        }

        // card_brand must be non-null or this throws; CardType maps it to a drawable resource id.
        val cardType=bean.card_brand!!
        val imgCardType= CardType.getCardImageByType(cardType)
        holder.ivCard.setImageResource(imgCardType)
        
        // Captures position at bind time; after the list changes, the click still refers to that
        // index until the row is rebound.
        holder.itemView.setOnClickListener(View.OnClickListener { v ->

            if (holder.rbPlan.isChecked) {
                for (i in 0 until cardlist!!.size) {
                    cardlist!!.get(i).isRadioSelected = false
                }
                cardlist!!.get(position).isRadioSelected = holder.rbPlan.isChecked
            } else {
                  for (i in 0 until cardlist!!.size) {
                    if (position == i) {
                        cardlist!!.get(i).isRadioSelected = true
                        holder.rbPlan.isChecked = true
                    }else{
                        cardlist!!.get(i).isRadioSelected = false
                        holder.rbPlan.isChecked = false
                    }
                }
            }
            // Rebinding every row makes each radio button reflect the flags just written.
            notifyDataSetChanged()


        })

        holder.rbPlan.isChecked = lastSelectedPosition === position
        // The bean's flag sets the final checked state and must be non-null, or the forced unwrap
        // throws.
        holder.rbPlan.setChecked(cardlist!!.get(position).isRadioSelected!!)
        holder.rbPlan.tag=position
        holder.rbPlan.setOnClickListener(onStateChangedListener(holder.rbPlan,position))

    }

    /**
     * Builds a click handler for one radio button, bound to the row index it was created for.
     */
    private fun onStateChangedListener(button: RadioButton,  position:Int): View.OnClickListener {

        return object : View.OnClickListener {
            override fun onClick(v: View) {
                if (button.isChecked) {
                    for (i in 0 until cardlist!!.size) {
                        cardlist!!.get(i).isRadioSelected = false
                    }
                    cardlist!!.get(position).isRadioSelected = button.isChecked

                } else {
                    for (i in 0 until cardlist!!.size) {
                        cardlist!!.get(i).isRadioSelected = true
                    }
                    cardlist!!.get(position).isRadioSelected = false
                }

                notifyDataSetChanged()
                Log.e(TAG, ":::>aaa>> " + cardlist!!.get(position).isRadioSelected)
                // Records the clicked index, which the next bind compares against before the
                // bean's flag is applied.
                lastSelectedPosition = position
                notifyDataSetChanged()


            }
        }

    }

    class ViewHolder(convertView: View) : RecyclerView.ViewHolder(convertView) {

        var tvCardNo: TextView=convertView.findViewById(R.id.tvCardNo)
        var tvMonth_Year: TextView=convertView.findViewById(R.id.tvMonth_Year)
        var ivCard: ImageView=convertView.findViewById(R.id.ivCard)
        var rbPlan: RadioButton=convertView.findViewById(R.id.rbPlan)
    }

    companion object {
        private var TAG = "SavedCardAdapter"
    }
}
