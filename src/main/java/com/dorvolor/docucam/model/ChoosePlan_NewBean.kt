/*
 * Mutable holder of plan, pricing, storage and subscription fields with no behaviour of its own;
 * every field is a nullable String starting at null.
 */
package com.dorvolor.docucam.model

class ChoosePlan_NewBean {
    var plan_active: String? = null
    var plan_aggregate_usage: String? = null
    var plan_amount: String? = null
    var plan_billing_scheme: String? = null
    var plan_created: String? = null
    var plan_currency: String? = null
    var plan_desc: String? = null
    var plan_expire_date: String? = null
    var plan_id: String? = null
    var plan_interval: String? = null
    var plan_interval_count: String? = null
    var plan_livemode: String? = null
    var plan_metadata: String? = null
    var plan_name: String? = null
    var plan_nickname: String? = null
    var plan_product: String? = null
    var plan_tiers: String? = null
    var plan_tiers_mode: String? = null
    var plan_transform_usage: String? = null
    var plan_trial_period_days: String? = null
    var plan_usage_type: String? = null
    /**
     * price and total_price are Strings, so any arithmetic on them needs parsing first and a null
     * check.
     */
    var price: String? = null
    var total_price: String? = null
    var storageTitle: String? = null
    var used_storage: String? = null
    var remaining_storage: String? = null

    /**
     * text1 to text4 are generic text slots, and nothing in this class gives them a fixed meaning.
     */
    var text1: String? = null
    var text2: String? = null
    var text3: String? = null
    var text4: String? = null

    var subscription_id: String? = null
    var active_plan_name: String? = null
    var active_status_db: String? = null
}
