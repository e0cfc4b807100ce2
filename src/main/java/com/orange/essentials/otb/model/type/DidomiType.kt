/*
 * Maps each consent purpose to the identifier it is matched by, plus an optional second value;
 * findDidomiType turns an identifier string back into its entry.
 */
package com.orange.essentials.otb.model.type

/**
 * actionId is a key ending in _name, a literal French label, or null for two entries.
 */
enum class DidomiType(val didomiId : String, val actionId: String?) {
    COOKIES("cookies", "purpose_1_name"),
    CREATE_ADS_PROFILE("create_ads_profile", "purpose_3_name"),
    CREATE_CONTENT_PROFILE("create_content_profile", "purpose_5_name"),
    IMPROVE_PRODUCTS("improve_products", "purpose_10_name"),
    MARKET_RESEARCH("market_research", "purpose_9_name"),
    MEASURE_AD_PERFORMANCE("measure_ad_performance", "purpose_7_name"),
    MEASURE_CONTENT_PERFORMANCE("measure_content_performance", "purpose_8_name"),
    SELECT_BASIC_ADS("select_basic_ads", "purpose_2_name"),
    SELECT_PERSONALIZED_ADS("select_personalized_ads", "purpose_4_name"),
    SELECT_PERSONALIZED_CONTENT("select_personalized_content","purpose_6_name"),
    DEVICE_CHARACTERISTICS("device_characteristics",null) ,
    GEOLOCATION_DATA("geolocation_data",null),
    STATISTICS("M9NRHJe3G", "Statistiques d'usage du site"),
    CUSTOM_ORANGE_EXPERIENCE("CL-T1Rgm7", "Personnalisation de l’expérience Orange"),
    ORANGE_PERSONALIZED_ADS("q4zlJqdcD", "Publicité ciblée d’Orange sur les autres sites"),
    ORANGE_PARTNERS_EXPERIENCE("partenaire-cAsDe8jC", "Expérience enrichie par le partage avec des filiales & partenaires"),
    SOCIAL_NETWORK("p4em9a8m", "Réseaux sociaux");

    companion object {
        /**
         * Matches didomiId exactly and case-sensitively: "cookies" gives COOKIES, while "Cookies"
         * or a null id gives null.
         */
        fun findDidomiType(id : String?): DidomiType? {
            id?.let {
                // forEach is inline, so the return below exits findDidomiType itself, not just the
                // lambda.
                values().forEach {didomiType->
                    if(didomiType.didomiId == id) return didomiType
                }
            }
            return null
        }
    }
}
