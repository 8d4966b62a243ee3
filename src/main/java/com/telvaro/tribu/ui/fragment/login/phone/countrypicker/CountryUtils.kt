/*
 * Fills a file-private list with Country values, three string resources per entry, sorts it in
 * place, and returns that list both on the call that built it and on each call after. Control runs
 * from the emptiness guard, through a fixed run of lookup-and-append blocks, to one
 * case-insensitive sort and the return. The private list is both the result and the only state. An
 * empty list means the build has not run, and a non-empty one means it has. Nothing in the file
 * clears or replaces it.
 */
package com.telvaro.tribu.ui.fragment.login.phone.countrypicker

import android.content.Context
import com.telvaro.general.R

/**
 * Top-level and private, so only code in this file can reach it, and one instance serves the whole
 * process. Its size is the flag read by the guard: 0 sends the call into the build, and anything
 * above 0 returns the list unchanged. The function hands out this very object typed as List, so
 * callers hold a reference to the cache, not a copy. A change made through a cast to MutableList
 * would reach every later caller. It is declared var, yet nothing here reassigns it; add and
 * sortWith change it in place.
 */
private var countries = mutableListOf<Country>()

/**
 * Returns every country built from the `country_*` string resources of the `com.telvaro.general`
 * module, sorted by `name` ignoring case. The first call resolves each of the 242 entries as three
 * strings (_code, _number, _name), which is 726 getString calls. Every later call returns the same
 * list object at once, whatever Context it passes. Because the strings are resolved under the
 * configuration of the first caller's Context, the names and their sort order follow that caller's
 * locale. A later locale change in the same process does not change what this returns.
 */
fun getAllCountries(context: Context): List<Country> = with(context) {
    // with is an inline function, so this return leaves getAllCountries itself rather than only
    // the lambda, and the cached list becomes the function's result. Moving the body into a
    // non-inline lambda would make this line fail to compile. On this path no resource is read, so
    // the call costs one size check. The parameter is non-null in Kotlin, so a Java caller passing
    // null fails at entry even when the list is already built.
    if (countries.isNotEmpty()) return countries
    
    // Inside with(context) the receiver is the Context, so this is Context.getString(int),
    // resolved through that Context's resources under its current configuration. The R used is the
    // one imported at the top, so each id must exist under that package's R.string. A key that is
    // not there stops the file from compiling rather than failing at run time. All the lookups run
    // one after another on the calling thread before the call returns.
    val afghanistanCode = getString(R.string.country_afghanistan_code)
    // The three locals of a block are each read once, by the add two lines below, and by nothing
    // else. They all share the single lambda scope of with, so a new block needs names that no
    // other block uses. Declaring the same val name twice in one scope is a compile error.
    val afghanistanNumber = getString(R.string.country_afghanistan_number)
    val afghanistanName = getString(R.string.country_afghanistan_name)
    // Arguments reach Country by position in the order code, number, name. All three are Strings,
    // so swapping any two still compiles and only shows up as wrong field values at run time. From
    // this add onward the list is non-empty, which is the condition the guard at the top tests.
    countries.add(Country(afghanistanCode, afghanistanNumber, afghanistanName))

    // No block reads another block's locals or looks at the list, so a block can be removed,
    // reordered or inserted anywhere between the guard and the sort without touching the others.
    // Placement among the blocks only sets the order before sorting, and the sort discards that
    // order except between names that compare equal.
    val albaniaCode = getString(R.string.country_albania_code)
    val albaniaNumber = getString(R.string.country_albania_number)
    val albaniaName = getString(R.string.country_albania_name)
    countries.add(Country(albaniaCode, albaniaNumber, albaniaName))

    val algeriaCode = getString(R.string.country_algeria_code)
    val algeriaNumber = getString(R.string.country_algeria_number)
    val algeriaName = getString(R.string.country_algeria_name)
    countries.add(Country(algeriaCode, algeriaNumber, algeriaName))

    val andorraCode = getString(R.string.country_andorra_code)
    val andorraNumber = getString(R.string.country_andorra_number)
    val andorraName = getString(R.string.country_andorra_name)
    countries.add(Country(andorraCode, andorraNumber, andorraName))

    // getString(int) is called without format arguments, so a resolved value that holds format
    // specifiers comes back as written, unformatted. Each value is stored as the plain String that
    // call returns.
    val angolaCode = getString(R.string.country_angola_code)
    val angolaNumber = getString(R.string.country_angola_number)
    val angolaName = getString(R.string.country_angola_name)
    countries.add(Country(angolaCode, angolaNumber, angolaName))

    val anguillaCode = getString(R.string.country_anguilla_code)
    val anguillaNumber = getString(R.string.country_anguilla_number)
    val anguillaName = getString(R.string.country_anguilla_name)
    countries.add(Country(anguillaCode, anguillaNumber, anguillaName))

    // Values go in exactly as resolved, with no trimming, filtering or check for blanks. Should a
    // name resolve to an empty string, it compares below every non-empty name, and that entry
    // sorts to the front of the list.
    val antarcticaCode = getString(R.string.country_antarctica_code)
    val antarcticaNumber = getString(R.string.country_antarctica_number)
    val antarcticaName = getString(R.string.country_antarctica_name)
    countries.add(Country(antarcticaCode, antarcticaNumber, antarcticaName))

    // The locals are camelCase forms of the resource key, but only the R.string key ties a block
    // to its strings. Renaming the locals changes nothing at run time, while changing a key points
    // the block at different resources.
    val antiguaAndBarbudaCode = getString(R.string.country_antigua_and_barbuda_code)
    val antiguaAndBarbudaNumber = getString(R.string.country_antigua_and_barbuda_number)
    val antiguaAndBarbudaName = getString(R.string.country_antigua_and_barbuda_name)
    countries.add(Country(antiguaAndBarbudaCode, antiguaAndBarbudaNumber, antiguaAndBarbudaName))

    val argentinaCode = getString(R.string.country_argentina_code)
    val argentinaNumber = getString(R.string.country_argentina_number)
    val argentinaName = getString(R.string.country_argentina_name)
    countries.add(Country(argentinaCode, argentinaNumber, argentinaName))

    // Country is built from the three Strings alone; the Context is not passed into it. The cached
    // entries therefore keep no reference to the Context used for the build, and that Context can
    // be released after the first call returns.
    val armeniaCode = getString(R.string.country_armenia_code)
    val armeniaNumber = getString(R.string.country_armenia_number)
    val armeniaName = getString(R.string.country_armenia_name)
    countries.add(Country(armeniaCode, armeniaNumber, armeniaName))

    val arubaCode = getString(R.string.country_aruba_code)
    val arubaNumber = getString(R.string.country_aruba_number)
    val arubaName = getString(R.string.country_aruba_name)
    countries.add(Country(arubaCode, arubaNumber, arubaName))

    val australiaCode = getString(R.string.country_australia_code)
    val australiaNumber = getString(R.string.country_australia_number)
    val australiaName = getString(R.string.country_australia_name)
    countries.add(Country(australiaCode, australiaNumber, australiaName))

    // Worked case, if the names resolved to 'Australia' and 'Austria': the first five characters
    // match, and at index 5 'a' (0x61) meets 'i' (0x69). The result is negative, so the previous
    // block's entry stays ahead of this one after sorting.
    val austriaCode = getString(R.string.country_austria_code)
    val austriaNumber = getString(R.string.country_austria_number)
    val austriaName = getString(R.string.country_austria_name)
    countries.add(Country(austriaCode, austriaNumber, austriaName))

    val azerbaijanCode = getString(R.string.country_azerbaijan_code)
    val azerbaijanNumber = getString(R.string.country_azerbaijan_number)
    val azerbaijanName = getString(R.string.country_azerbaijan_name)
    countries.add(Country(azerbaijanCode, azerbaijanNumber, azerbaijanName))

    val bahamasCode = getString(R.string.country_bahamas_code)
    val bahamasNumber = getString(R.string.country_bahamas_number)
    val bahamasName = getString(R.string.country_bahamas_name)
    countries.add(Country(bahamasCode, bahamasNumber, bahamasName))

    val bahrainCode = getString(R.string.country_bahrain_code)
    val bahrainNumber = getString(R.string.country_bahrain_number)
    val bahrainName = getString(R.string.country_bahrain_name)
    countries.add(Country(bahrainCode, bahrainNumber, bahrainName))

    val bangladeshCode = getString(R.string.country_bangladesh_code)
    val bangladeshNumber = getString(R.string.country_bangladesh_number)
    val bangladeshName = getString(R.string.country_bangladesh_name)
    countries.add(Country(bangladeshCode, bangladeshNumber, bangladeshName))

    // Nothing checks the code or number values for uniqueness. If two blocks resolved to the same
    // code, both entries would stay in the list, each with its own name, and the sort would order
    // them by name alone.
    val barbadosCode = getString(R.string.country_barbados_code)
    val barbadosNumber = getString(R.string.country_barbados_number)
    val barbadosName = getString(R.string.country_barbados_name)
    countries.add(Country(barbadosCode, barbadosNumber, barbadosName))

    val belarusCode = getString(R.string.country_belarus_code)
    val belarusNumber = getString(R.string.country_belarus_number)
    val belarusName = getString(R.string.country_belarus_name)
    countries.add(Country(belarusCode, belarusNumber, belarusName))

    val belgiumCode = getString(R.string.country_belgium_code)
    val belgiumNumber = getString(R.string.country_belgium_number)
    val belgiumName = getString(R.string.country_belgium_name)
    countries.add(Country(belgiumCode, belgiumNumber, belgiumName))

    val belizeCode = getString(R.string.country_belize_code)
    val belizeNumber = getString(R.string.country_belize_number)
    val belizeName = getString(R.string.country_belize_name)
    countries.add(Country(belizeCode, belizeNumber, belizeName))

    val beninCode = getString(R.string.country_benin_code)
    val beninNumber = getString(R.string.country_benin_number)
    val beninName = getString(R.string.country_benin_name)
    countries.add(Country(beninCode, beninNumber, beninName))

    // Resolution follows normal Android resource selection for the Context's configuration. A key
    // with no qualified variant still resolves from the default resources, so a missing
    // translation yields the default value rather than an error.
    val bermudaCode = getString(R.string.country_bermuda_code)
    val bermudaNumber = getString(R.string.country_bermuda_number)
    val bermudaName = getString(R.string.country_bermuda_name)
    countries.add(Country(bermudaCode, bermudaNumber, bermudaName))

    val bhutanCode = getString(R.string.country_bhutan_code)
    val bhutanNumber = getString(R.string.country_bhutan_number)
    val bhutanName = getString(R.string.country_bhutan_name)
    countries.add(Country(bhutanCode, bhutanNumber, bhutanName))

    val boliviaCode = getString(R.string.country_bolivia_code)
    val boliviaNumber = getString(R.string.country_bolivia_number)
    val boliviaName = getString(R.string.country_bolivia_name)
    countries.add(Country(boliviaCode, boliviaNumber, boliviaName))

    val bosniaAndHerzegovinaCode = getString(R.string.country_bosnia_and_herzegovina_code)
    val bosniaAndHerzegovinaNumber = getString(R.string.country_bosnia_and_herzegovina_number)
    val bosniaAndHerzegovinaName = getString(R.string.country_bosnia_and_herzegovina_name)
    countries.add(Country(bosniaAndHerzegovinaCode, bosniaAndHerzegovinaNumber, bosniaAndHerzegovinaName))

    val botswanaCode = getString(R.string.country_botswana_code)
    val botswanaNumber = getString(R.string.country_botswana_number)
    val botswanaName = getString(R.string.country_botswana_name)
    countries.add(Country(botswanaCode, botswanaNumber, botswanaName))

    val brazilCode = getString(R.string.country_brazil_code)
    val brazilNumber = getString(R.string.country_brazil_number)
    val brazilName = getString(R.string.country_brazil_name)
    countries.add(Country(brazilCode, brazilNumber, brazilName))

    // This block and the usVirginIslands block near the end are separate entries that read
    // separate keys. Nothing merges entries whose names are related. Where the two land relative
    // to each other depends only on their resolved name strings.
    val britishVirginIslandsCode = getString(R.string.country_british_virgin_islands_code)
    val britishVirginIslandsNumber = getString(R.string.country_british_virgin_islands_number)
    val britishVirginIslandsName = getString(R.string.country_british_virgin_islands_name)
    countries.add(Country(britishVirginIslandsCode, britishVirginIslandsNumber, britishVirginIslandsName))

    val bruneiDarussalamCode = getString(R.string.country_brunei_darussalam_code)
    val bruneiDarussalamNumber = getString(R.string.country_brunei_darussalam_number)
    val bruneiDarussalamName = getString(R.string.country_brunei_darussalam_name)
    countries.add(Country(bruneiDarussalamCode, bruneiDarussalamNumber, bruneiDarussalamName))

    val bulgariaCode = getString(R.string.country_bulgaria_code)
    val bulgariaNumber = getString(R.string.country_bulgaria_number)
    val bulgariaName = getString(R.string.country_bulgaria_name)
    countries.add(Country(bulgariaCode, bulgariaNumber, bulgariaName))

    // The number string is stored as text and is never parsed, measured or checked here. Any
    // characters it holds, leading symbols included, reach Country unchanged, and the sort ignores
    // it.
    val burkinaFasoCode = getString(R.string.country_burkina_faso_code)
    val burkinaFasoNumber = getString(R.string.country_burkina_faso_number)
    val burkinaFasoName = getString(R.string.country_burkina_faso_name)
    countries.add(Country(burkinaFasoCode, burkinaFasoNumber, burkinaFasoName))

    val burundiCode = getString(R.string.country_burundi_code)
    val burundiNumber = getString(R.string.country_burundi_number)
    val burundiName = getString(R.string.country_burundi_name)
    countries.add(Country(burundiCode, burundiNumber, burundiName))

    val cambodiaCode = getString(R.string.country_cambodia_code)
    val cambodiaNumber = getString(R.string.country_cambodia_number)
    val cambodiaName = getString(R.string.country_cambodia_name)
    countries.add(Country(cambodiaCode, cambodiaNumber, cambodiaName))

    val cameroonCode = getString(R.string.country_cameroon_code)
    val cameroonNumber = getString(R.string.country_cameroon_number)
    val cameroonName = getString(R.string.country_cameroon_name)
    countries.add(Country(cameroonCode, cameroonNumber, cameroonName))

    val canadaCode = getString(R.string.country_canada_code)
    val canadaNumber = getString(R.string.country_canada_number)
    val canadaName = getString(R.string.country_canada_name)
    countries.add(Country(canadaCode, canadaNumber, canadaName))

    val capeVerdeCode = getString(R.string.country_cape_verde_code)
    val capeVerdeNumber = getString(R.string.country_cape_verde_number)
    val capeVerdeName = getString(R.string.country_cape_verde_name)
    countries.add(Country(capeVerdeCode, capeVerdeNumber, capeVerdeName))

    val caymanIslandsCode = getString(R.string.country_cayman_islands_code)
    val caymanIslandsNumber = getString(R.string.country_cayman_islands_number)
    val caymanIslandsName = getString(R.string.country_cayman_islands_name)
    countries.add(Country(caymanIslandsCode, caymanIslandsNumber, caymanIslandsName))

    val centralAfricanRepublicCode = getString(R.string.country_central_african_republic_code)
    val centralAfricanRepublicNumber = getString(R.string.country_central_african_republic_number)
    val centralAfricanRepublicName = getString(R.string.country_central_african_republic_name)
    countries.add(Country(centralAfricanRepublicCode, centralAfricanRepublicNumber, centralAfricanRepublicName))

    val chadCode = getString(R.string.country_chad_code)
    val chadNumber = getString(R.string.country_chad_number)
    val chadName = getString(R.string.country_chad_name)
    countries.add(Country(chadCode, chadNumber, chadName))

    val chileCode = getString(R.string.country_chile_code)
    val chileNumber = getString(R.string.country_chile_number)
    val chileName = getString(R.string.country_chile_name)
    countries.add(Country(chileCode, chileNumber, chileName))

    val chinaCode = getString(R.string.country_china_code)
    val chinaNumber = getString(R.string.country_china_number)
    val chinaName = getString(R.string.country_china_name)
    countries.add(Country(chinaCode, chinaNumber, chinaName))

    val christmasIslandCode = getString(R.string.country_christmas_island_code)
    val christmasIslandNumber = getString(R.string.country_christmas_island_number)
    val christmasIslandName = getString(R.string.country_christmas_island_name)
    countries.add(Country(christmasIslandCode, christmasIslandNumber, christmasIslandName))

    // Parentheses or other punctuation in a resolved name take part in the comparison by their
    // code. '(' is 0x28, below every digit and letter, so at the first differing position it sorts
    // such a name ahead of one that has a letter there.
    val cocosKeelingIslandsCode = getString(R.string.country_cocos_keeling_islands_code)
    val cocosKeelingIslandsNumber = getString(R.string.country_cocos_keeling_islands_number)
    val cocosKeelingIslandsName = getString(R.string.country_cocos_keeling_islands_name)
    countries.add(Country(cocosKeelingIslandsCode, cocosKeelingIslandsNumber, cocosKeelingIslandsName))

    val colombiaCode = getString(R.string.country_colombia_code)
    val colombiaNumber = getString(R.string.country_colombia_number)
    val colombiaName = getString(R.string.country_colombia_name)
    countries.add(Country(colombiaCode, colombiaNumber, colombiaName))

    val comorosCode = getString(R.string.country_comoros_code)
    val comorosNumber = getString(R.string.country_comoros_number)
    val comorosName = getString(R.string.country_comoros_name)
    countries.add(Country(comorosCode, comorosNumber, comorosName))

    // When two names share a leading word, the comparison runs past it character by character to
    // the first case-folded difference. If one name runs out first, the shorter one sorts earlier.
    val congoCode = getString(R.string.country_congo_code)
    val congoNumber = getString(R.string.country_congo_number)
    val congoName = getString(R.string.country_congo_name)
    countries.add(Country(congoCode, congoNumber, congoName))

    // Sorting uses the resolved name only, never the key or the local names. If this name began
    // with an article, it would file under the article's first letter rather than under the word
    // that follows, because the comparator has no notion of words.
    val theDemocraticRepublicOfCongoCode = getString(R.string.country_the_democratic_republic_of_congo_code)
    val theDemocraticRepublicOfCongoNumber = getString(R.string.country_the_democratic_republic_of_congo_number)
    val theDemocraticRepublicOfCongoName = getString(R.string.country_the_democratic_republic_of_congo_name)
    countries.add(Country(theDemocraticRepublicOfCongoCode, theDemocraticRepublicOfCongoNumber, theDemocraticRepublicOfCongoName))

    val cookIslandsCode = getString(R.string.country_cook_islands_code)
    val cookIslandsNumber = getString(R.string.country_cook_islands_number)
    val cookIslandsName = getString(R.string.country_cook_islands_name)
    countries.add(Country(cookIslandsCode, cookIslandsNumber, cookIslandsName))

    val costaRicaCode = getString(R.string.country_costa_rica_code)
    val costaRicaNumber = getString(R.string.country_costa_rica_number)
    val costaRicaName = getString(R.string.country_costa_rica_name)
    countries.add(Country(costaRicaCode, costaRicaNumber, costaRicaName))

    // With this add the list reaches 51 entries after 153 getString calls. Each block adds three
    // calls and one entry, so the n-th entry is added after calls 3n-2 to 3n, and for entry 51
    // these are calls 151 to 153.
    val croatiaCode = getString(R.string.country_croatia_code)
    val croatiaNumber = getString(R.string.country_croatia_number)
    val croatiaName = getString(R.string.country_croatia_name)
    countries.add(Country(croatiaCode, croatiaNumber, croatiaName))

    val cubaCode = getString(R.string.country_cuba_code)
    val cubaNumber = getString(R.string.country_cuba_number)
    val cubaName = getString(R.string.country_cuba_name)
    countries.add(Country(cubaCode, cubaNumber, cubaName))

    val cyprusCode = getString(R.string.country_cyprus_code)
    val cyprusNumber = getString(R.string.country_cyprus_number)
    val cyprusName = getString(R.string.country_cyprus_name)
    countries.add(Country(cyprusCode, cyprusNumber, cyprusName))

    val czechRepublicCode = getString(R.string.country_czech_republic_code)
    val czechRepublicNumber = getString(R.string.country_czech_republic_number)
    val czechRepublicName = getString(R.string.country_czech_republic_name)
    countries.add(Country(czechRepublicCode, czechRepublicNumber, czechRepublicName))

    val denmarkCode = getString(R.string.country_denmark_code)
    val denmarkNumber = getString(R.string.country_denmark_number)
    val denmarkName = getString(R.string.country_denmark_name)
    countries.add(Country(denmarkCode, denmarkNumber, denmarkName))

    val djiboutiCode = getString(R.string.country_djibouti_code)
    val djiboutiNumber = getString(R.string.country_djibouti_number)
    val djiboutiName = getString(R.string.country_djibouti_name)
    countries.add(Country(djiboutiCode, djiboutiNumber, djiboutiName))

    // Worked prefix case, if the names resolved to 'Dominica' and 'Dominican Republic': all 8
    // characters of the shorter name match the longer one, so the comparison returns the length
    // difference, 8 - 18 = -10, and this entry sorts before the next block's entry.
    val dominicaCode = getString(R.string.country_dominica_code)
    val dominicaNumber = getString(R.string.country_dominica_number)
    val dominicaName = getString(R.string.country_dominica_name)
    countries.add(Country(dominicaCode, dominicaNumber, dominicaName))

    val dominicanRepublicCode = getString(R.string.country_dominican_republic_code)
    val dominicanRepublicNumber = getString(R.string.country_dominican_republic_number)
    val dominicanRepublicName = getString(R.string.country_dominican_republic_name)
    countries.add(Country(dominicanRepublicCode, dominicanRepublicNumber, dominicanRepublicName))

    // This block sits after the D blocks and before ecuador. It is added as the 59th entry, index
    // 58, and the sort then moves it to wherever its name falls. Its position among the blocks
    // matters only if its name compares equal to another.
    val timorLesteCode = getString(R.string.country_timor_leste_code)
    val timorLesteNumber = getString(R.string.country_timor_leste_number)
    val timorLesteName = getString(R.string.country_timor_leste_name)
    countries.add(Country(timorLesteCode, timorLesteNumber, timorLesteName))

    val ecuadorCode = getString(R.string.country_ecuador_code)
    val ecuadorNumber = getString(R.string.country_ecuador_number)
    val ecuadorName = getString(R.string.country_ecuador_name)
    countries.add(Country(ecuadorCode, ecuadorNumber, ecuadorName))

    val egyptCode = getString(R.string.country_egypt_code)
    val egyptNumber = getString(R.string.country_egypt_number)
    val egyptName = getString(R.string.country_egypt_name)
    countries.add(Country(egyptCode, egyptNumber, egyptName))

    // A space is 0x20 and sorts below every letter. A name whose shared first word is followed by
    // a space therefore sorts before a name whose shared start is followed by a letter.
    val elSalvadorCode = getString(R.string.country_el_salvador_code)
    val elSalvadorNumber = getString(R.string.country_el_salvador_number)
    val elSalvadorName = getString(R.string.country_el_salvador_name)
    countries.add(Country(elSalvadorCode, elSalvadorNumber, elSalvadorName))

    val equatorialGuineaCode = getString(R.string.country_equatorial_guinea_code)
    val equatorialGuineaNumber = getString(R.string.country_equatorial_guinea_number)
    val equatorialGuineaName = getString(R.string.country_equatorial_guinea_name)
    countries.add(Country(equatorialGuineaCode, equatorialGuineaNumber, equatorialGuineaName))

    val eritreaCode = getString(R.string.country_eritrea_code)
    val eritreaNumber = getString(R.string.country_eritrea_number)
    val eritreaName = getString(R.string.country_eritrea_name)
    countries.add(Country(eritreaCode, eritreaNumber, eritreaName))

    val estoniaCode = getString(R.string.country_estonia_code)
    val estoniaNumber = getString(R.string.country_estonia_number)
    val estoniaName = getString(R.string.country_estonia_name)
    countries.add(Country(estoniaCode, estoniaNumber, estoniaName))

    val ethiopiaCode = getString(R.string.country_ethiopia_code)
    val ethiopiaNumber = getString(R.string.country_ethiopia_number)
    val ethiopiaName = getString(R.string.country_ethiopia_name)
    countries.add(Country(ethiopiaCode, ethiopiaNumber, ethiopiaName))

    // Entries need not be kept in any order before the sort. A maintainer adding a block can
    // append it anywhere, including after the last block, as the blocks at the end already are.
    val falklandIslandsMalvinasCode = getString(R.string.country_falkland_islands_malvinas_code)
    val falklandIslandsMalvinasNumber = getString(R.string.country_falkland_islands_malvinas_number)
    val falklandIslandsMalvinasName = getString(R.string.country_falkland_islands_malvinas_name)
    countries.add(Country(falklandIslandsMalvinasCode, falklandIslandsMalvinasNumber, falklandIslandsMalvinasName))

    val faroeIslandsCode = getString(R.string.country_faroe_islands_code)
    val faroeIslandsNumber = getString(R.string.country_faroe_islands_number)
    val faroeIslandsName = getString(R.string.country_faroe_islands_name)
    countries.add(Country(faroeIslandsCode, faroeIslandsNumber, faroeIslandsName))

    val fijiCode = getString(R.string.country_fiji_code)
    val fijiNumber = getString(R.string.country_fiji_number)
    val fijiName = getString(R.string.country_fiji_name)
    countries.add(Country(fijiCode, fijiNumber, fijiName))

    val finlandCode = getString(R.string.country_finland_code)
    val finlandNumber = getString(R.string.country_finland_number)
    val finlandName = getString(R.string.country_finland_name)
    countries.add(Country(finlandCode, finlandNumber, finlandName))

    val franceCode = getString(R.string.country_france_code)
    val franceNumber = getString(R.string.country_france_number)
    val franceName = getString(R.string.country_france_name)
    countries.add(Country(franceCode, franceNumber, franceName))

    val frenchGuyanaCode = getString(R.string.country_french_guyana_code)
    val frenchGuyanaNumber = getString(R.string.country_french_guyana_number)
    val frenchGuyanaName = getString(R.string.country_french_guyana_name)
    countries.add(Country(frenchGuyanaCode, frenchGuyanaNumber, frenchGuyanaName))

    val frenchPolynesiaCode = getString(R.string.country_french_polynesia_code)
    val frenchPolynesiaNumber = getString(R.string.country_french_polynesia_number)
    val frenchPolynesiaName = getString(R.string.country_french_polynesia_name)
    countries.add(Country(frenchPolynesiaCode, frenchPolynesiaNumber, frenchPolynesiaName))

    val gabonCode = getString(R.string.country_gabon_code)
    val gabonNumber = getString(R.string.country_gabon_number)
    val gabonName = getString(R.string.country_gabon_name)
    countries.add(Country(gabonCode, gabonNumber, gabonName))

    val gambiaCode = getString(R.string.country_gambia_code)
    val gambiaNumber = getString(R.string.country_gambia_number)
    val gambiaName = getString(R.string.country_gambia_name)
    countries.add(Country(gambiaCode, gambiaNumber, gambiaName))

    val georgiaCode = getString(R.string.country_georgia_code)
    val georgiaNumber = getString(R.string.country_georgia_number)
    val georgiaName = getString(R.string.country_georgia_name)
    countries.add(Country(georgiaCode, georgiaNumber, georgiaName))

    // Positions in the returned list are set by name order, not by the order of these blocks. A
    // block's place in this function therefore says nothing about the index its entry has in the
    // result.
    val germanyCode = getString(R.string.country_germany_code)
    val germanyNumber = getString(R.string.country_germany_number)
    val germanyName = getString(R.string.country_germany_name)
    countries.add(Country(germanyCode, germanyNumber, germanyName))

    val ghanaCode = getString(R.string.country_ghana_code)
    val ghanaNumber = getString(R.string.country_ghana_number)
    val ghanaName = getString(R.string.country_ghana_name)
    countries.add(Country(ghanaCode, ghanaNumber, ghanaName))

    val gibraltarCode = getString(R.string.country_gibraltar_code)
    val gibraltarNumber = getString(R.string.country_gibraltar_number)
    val gibraltarName = getString(R.string.country_gibraltar_name)
    countries.add(Country(gibraltarCode, gibraltarNumber, gibraltarName))

    val greeceCode = getString(R.string.country_greece_code)
    val greeceNumber = getString(R.string.country_greece_number)
    val greeceName = getString(R.string.country_greece_name)
    countries.add(Country(greeceCode, greeceNumber, greeceName))

    val greenlandCode = getString(R.string.country_greenland_code)
    val greenlandNumber = getString(R.string.country_greenland_number)
    val greenlandName = getString(R.string.country_greenland_name)
    countries.add(Country(greenlandCode, greenlandNumber, greenlandName))

    val grenadaCode = getString(R.string.country_grenada_code)
    val grenadaNumber = getString(R.string.country_grenada_number)
    val grenadaName = getString(R.string.country_grenada_name)
    countries.add(Country(grenadaCode, grenadaNumber, grenadaName))

    val guatemalaCode = getString(R.string.country_guatemala_code)
    val guatemalaNumber = getString(R.string.country_guatemala_number)
    val guatemalaName = getString(R.string.country_guatemala_name)
    countries.add(Country(guatemalaCode, guatemalaNumber, guatemalaName))

    // Case is folded per character before comparing, so two names that differ only in case, such
    // as 'guinea' and 'GUINEA', compare as 0. The stable sort then keeps the earlier-added entry
    // first.
    val guineaCode = getString(R.string.country_guinea_code)
    val guineaNumber = getString(R.string.country_guinea_number)
    val guineaName = getString(R.string.country_guinea_name)
    countries.add(Country(guineaCode, guineaNumber, guineaName))

    // A hyphen is 0x2D, above space and below digits and letters. If a resolved name here has one
    // right after a part it shares with another name, this entry sorts ahead of a name that has a
    // letter at that spot.
    val guineaBissauCode = getString(R.string.country_guinea_bissau_code)
    val guineaBissauNumber = getString(R.string.country_guinea_bissau_number)
    val guineaBissauName = getString(R.string.country_guinea_bissau_name)
    countries.add(Country(guineaBissauCode, guineaBissauNumber, guineaBissauName))

    val guyanaCode = getString(R.string.country_guyana_code)
    val guyanaNumber = getString(R.string.country_guyana_number)
    val guyanaName = getString(R.string.country_guyana_name)
    countries.add(Country(guyanaCode, guyanaNumber, guyanaName))

    val haitiCode = getString(R.string.country_haiti_code)
    val haitiNumber = getString(R.string.country_haiti_number)
    val haitiName = getString(R.string.country_haiti_name)
    countries.add(Country(haitiCode, haitiNumber, haitiName))

    val hondurasCode = getString(R.string.country_honduras_code)
    val hondurasNumber = getString(R.string.country_honduras_number)
    val hondurasName = getString(R.string.country_honduras_name)
    countries.add(Country(hondurasCode, hondurasNumber, hondurasName))

    val hongKongCode = getString(R.string.country_hong_kong_code)
    val hongKongNumber = getString(R.string.country_hong_kong_number)
    val hongKongName = getString(R.string.country_hong_kong_name)
    countries.add(Country(hongKongCode, hongKongNumber, hongKongName))

    val hungaryCode = getString(R.string.country_hungary_code)
    val hungaryNumber = getString(R.string.country_hungary_number)
    val hungaryName = getString(R.string.country_hungary_name)
    countries.add(Country(hungaryCode, hungaryNumber, hungaryName))

    val icelandCode = getString(R.string.country_iceland_code)
    val icelandNumber = getString(R.string.country_iceland_number)
    val icelandName = getString(R.string.country_iceland_name)
    countries.add(Country(icelandCode, icelandNumber, icelandName))

    val indiaCode = getString(R.string.country_india_code)
    val indiaNumber = getString(R.string.country_india_number)
    val indiaName = getString(R.string.country_india_name)
    countries.add(Country(indiaCode, indiaNumber, indiaName))

    val indonesiaCode = getString(R.string.country_indonesia_code)
    val indonesiaNumber = getString(R.string.country_indonesia_number)
    val indonesiaName = getString(R.string.country_indonesia_name)
    countries.add(Country(indonesiaCode, indonesiaNumber, indonesiaName))

    // Worked case, if the names resolved to 'Iran' and 'Iraq': the first three characters match,
    // then 'n' (0x6E) meets 'q' (0x71). The result is negative, so this entry precedes the next
    // block's entry.
    val iranCode = getString(R.string.country_iran_code)
    val iranNumber = getString(R.string.country_iran_number)
    val iranName = getString(R.string.country_iran_name)
    countries.add(Country(iranCode, iranNumber, iranName))

    val iraqCode = getString(R.string.country_iraq_code)
    val iraqNumber = getString(R.string.country_iraq_number)
    val iraqName = getString(R.string.country_iraq_name)
    countries.add(Country(iraqCode, iraqNumber, iraqName))

    val irelandCode = getString(R.string.country_ireland_code)
    val irelandNumber = getString(R.string.country_ireland_number)
    val irelandName = getString(R.string.country_ireland_name)
    countries.add(Country(irelandCode, irelandNumber, irelandName))

    val isleOfManCode = getString(R.string.country_isle_of_man_code)
    val isleOfManNumber = getString(R.string.country_isle_of_man_number)
    val isleOfManName = getString(R.string.country_isle_of_man_name)
    countries.add(Country(isleOfManCode, isleOfManNumber, isleOfManName))

    val israelCode = getString(R.string.country_israel_code)
    val israelNumber = getString(R.string.country_israel_number)
    val israelName = getString(R.string.country_israel_name)
    countries.add(Country(israelCode, israelNumber, israelName))

    val italyCode = getString(R.string.country_italy_code)
    val italyNumber = getString(R.string.country_italy_number)
    val italyName = getString(R.string.country_italy_name)
    countries.add(Country(italyCode, italyNumber, italyName))

    // This block sits between italy and jamaica, but only its resolved name decides where it ends
    // up. An apostrophe is 0x27 and sorts below every letter. Case folding keeps accents, so an
    // accented letter ties only with its own other case, never with the plain letter.
    val coteDIvoireCode = getString(R.string.country_cote_d_ivoire_code)
    val coteDIvoireNumber = getString(R.string.country_cote_d_ivoire_number)
    val coteDIvoireName = getString(R.string.country_cote_d_ivoire_name)
    countries.add(Country(coteDIvoireCode, coteDIvoireNumber, coteDIvoireName))

    val jamaicaCode = getString(R.string.country_jamaica_code)
    val jamaicaNumber = getString(R.string.country_jamaica_number)
    val jamaicaName = getString(R.string.country_jamaica_name)
    countries.add(Country(jamaicaCode, jamaicaNumber, jamaicaName))

    val japanCode = getString(R.string.country_japan_code)
    val japanNumber = getString(R.string.country_japan_number)
    val japanName = getString(R.string.country_japan_name)
    countries.add(Country(japanCode, japanNumber, japanName))

    val jordanCode = getString(R.string.country_jordan_code)
    val jordanNumber = getString(R.string.country_jordan_number)
    val jordanName = getString(R.string.country_jordan_name)
    countries.add(Country(jordanCode, jordanNumber, jordanName))

    val kazakhstanCode = getString(R.string.country_kazakhstan_code)
    val kazakhstanNumber = getString(R.string.country_kazakhstan_number)
    val kazakhstanName = getString(R.string.country_kazakhstan_name)
    countries.add(Country(kazakhstanCode, kazakhstanNumber, kazakhstanName))

    val kenyaCode = getString(R.string.country_kenya_code)
    val kenyaNumber = getString(R.string.country_kenya_number)
    val kenyaName = getString(R.string.country_kenya_name)
    countries.add(Country(kenyaCode, kenyaNumber, kenyaName))

    val kiribatiCode = getString(R.string.country_kiribati_code)
    val kiribatiNumber = getString(R.string.country_kiribati_number)
    val kiribatiName = getString(R.string.country_kiribati_name)
    countries.add(Country(kiribatiCode, kiribatiNumber, kiribatiName))

    val kosovoCode = getString(R.string.country_kosovo_code)
    val kosovoNumber = getString(R.string.country_kosovo_number)
    val kosovoName = getString(R.string.country_kosovo_name)
    countries.add(Country(kosovoCode, kosovoNumber, kosovoName))

    val kuwaitCode = getString(R.string.country_kuwait_code)
    val kuwaitNumber = getString(R.string.country_kuwait_number)
    val kuwaitName = getString(R.string.country_kuwait_name)
    countries.add(Country(kuwaitCode, kuwaitNumber, kuwaitName))

    val kyrgyzstanCode = getString(R.string.country_kyrgyzstan_code)
    val kyrgyzstanNumber = getString(R.string.country_kyrgyzstan_number)
    val kyrgyzstanName = getString(R.string.country_kyrgyzstan_name)
    countries.add(Country(kyrgyzstanCode, kyrgyzstanNumber, kyrgyzstanName))

    // The comparator stops at the first differing character. Two long names that differ early are
    // ordered by that character alone, so the length of a name has no effect unless one name is a
    // prefix of the other.
    val laoPeoplesDemocraticRepublicCode = getString(R.string.country_lao_peoples_democratic_republic_code)
    val laoPeoplesDemocraticRepublicNumber = getString(R.string.country_lao_peoples_democratic_republic_number)
    val laoPeoplesDemocraticRepublicName = getString(R.string.country_lao_peoples_democratic_republic_name)
    countries.add(Country(laoPeoplesDemocraticRepublicCode, laoPeoplesDemocraticRepublicNumber, laoPeoplesDemocraticRepublicName))

    val latviaCode = getString(R.string.country_latvia_code)
    val latviaNumber = getString(R.string.country_latvia_number)
    val latviaName = getString(R.string.country_latvia_name)
    countries.add(Country(latviaCode, latviaNumber, latviaName))

    val lebanonCode = getString(R.string.country_lebanon_code)
    val lebanonNumber = getString(R.string.country_lebanon_number)
    val lebanonName = getString(R.string.country_lebanon_name)
    countries.add(Country(lebanonCode, lebanonNumber, lebanonName))

    val lesothoCode = getString(R.string.country_lesotho_code)
    val lesothoNumber = getString(R.string.country_lesotho_number)
    val lesothoName = getString(R.string.country_lesotho_name)
    countries.add(Country(lesothoCode, lesothoNumber, lesothoName))

    val liberiaCode = getString(R.string.country_liberia_code)
    val liberiaNumber = getString(R.string.country_liberia_number)
    val liberiaName = getString(R.string.country_liberia_name)
    countries.add(Country(liberiaCode, liberiaNumber, liberiaName))

    val libyaCode = getString(R.string.country_libya_code)
    val libyaNumber = getString(R.string.country_libya_number)
    val libyaName = getString(R.string.country_libya_name)
    countries.add(Country(libyaCode, libyaNumber, libyaName))

    val liechtensteinCode = getString(R.string.country_liechtenstein_code)
    val liechtensteinNumber = getString(R.string.country_liechtenstein_number)
    val liechtensteinName = getString(R.string.country_liechtenstein_name)
    countries.add(Country(liechtensteinCode, liechtensteinNumber, liechtensteinName))

    val lithuaniaCode = getString(R.string.country_lithuania_code)
    val lithuaniaNumber = getString(R.string.country_lithuania_number)
    val lithuaniaName = getString(R.string.country_lithuania_name)
    countries.add(Country(lithuaniaCode, lithuaniaNumber, lithuaniaName))

    val luxembourgCode = getString(R.string.country_luxembourg_code)
    val luxembourgNumber = getString(R.string.country_luxembourg_number)
    val luxembourgName = getString(R.string.country_luxembourg_name)
    countries.add(Country(luxembourgCode, luxembourgNumber, luxembourgName))

    val macaoCode = getString(R.string.country_macao_code)
    val macaoNumber = getString(R.string.country_macao_number)
    val macaoName = getString(R.string.country_macao_name)
    countries.add(Country(macaoCode, macaoNumber, macaoName))

    val macedoniaCode = getString(R.string.country_macedonia_code)
    val macedoniaNumber = getString(R.string.country_macedonia_number)
    val macedoniaName = getString(R.string.country_macedonia_name)
    countries.add(Country(macedoniaCode, macedoniaNumber, macedoniaName))

    // This is the 121st of the 242 blocks, so when it finishes, half of the 726 lookups have run
    // (363). The remaining 121 blocks repeat the same three lookups and one add each.
    val madagascarCode = getString(R.string.country_madagascar_code)
    val madagascarNumber = getString(R.string.country_madagascar_number)
    val madagascarName = getString(R.string.country_madagascar_name)
    countries.add(Country(madagascarCode, madagascarNumber, madagascarName))

    val malawiCode = getString(R.string.country_malawi_code)
    val malawiNumber = getString(R.string.country_malawi_number)
    val malawiName = getString(R.string.country_malawi_name)
    countries.add(Country(malawiCode, malawiNumber, malawiName))

    val malaysiaCode = getString(R.string.country_malaysia_code)
    val malaysiaNumber = getString(R.string.country_malaysia_number)
    val malaysiaName = getString(R.string.country_malaysia_name)
    countries.add(Country(malaysiaCode, malaysiaNumber, malaysiaName))

    val maldivesCode = getString(R.string.country_maldives_code)
    val maldivesNumber = getString(R.string.country_maldives_number)
    val maldivesName = getString(R.string.country_maldives_name)
    countries.add(Country(maldivesCode, maldivesNumber, maldivesName))

    // Worked case, if the names resolved to 'Mali' and 'Malta': index 3 holds 'i' (0x69) against
    // 't' (0x74). The result is negative, so this entry precedes the next block's entry, the same
    // order as they are added.
    val maliCode = getString(R.string.country_mali_code)
    val maliNumber = getString(R.string.country_mali_number)
    val maliName = getString(R.string.country_mali_name)
    countries.add(Country(maliCode, maliNumber, maliName))

    val maltaCode = getString(R.string.country_malta_code)
    val maltaNumber = getString(R.string.country_malta_number)
    val maltaName = getString(R.string.country_malta_name)
    countries.add(Country(maltaCode, maltaNumber, maltaName))

    val marshallIslandsCode = getString(R.string.country_marshall_islands_code)
    val marshallIslandsNumber = getString(R.string.country_marshall_islands_number)
    val marshallIslandsName = getString(R.string.country_marshall_islands_name)
    countries.add(Country(marshallIslandsCode, marshallIslandsNumber, marshallIslandsName))

    val martiniqueCode = getString(R.string.country_martinique_code)
    val martiniqueNumber = getString(R.string.country_martinique_number)
    val martiniqueName = getString(R.string.country_martinique_name)
    countries.add(Country(martiniqueCode, martiniqueNumber, martiniqueName))

    val mauritaniaCode = getString(R.string.country_mauritania_code)
    val mauritaniaNumber = getString(R.string.country_mauritania_number)
    val mauritaniaName = getString(R.string.country_mauritania_name)
    countries.add(Country(mauritaniaCode, mauritaniaNumber, mauritaniaName))

    val mauritiusCode = getString(R.string.country_mauritius_code)
    val mauritiusNumber = getString(R.string.country_mauritius_number)
    val mauritiusName = getString(R.string.country_mauritius_name)
    countries.add(Country(mauritiusCode, mauritiusNumber, mauritiusName))

    val mayotteCode = getString(R.string.country_mayotte_code)
    val mayotteNumber = getString(R.string.country_mayotte_number)
    val mayotteName = getString(R.string.country_mayotte_name)
    countries.add(Country(mayotteCode, mayotteNumber, mayotteName))

    val mexicoCode = getString(R.string.country_mexico_code)
    val mexicoNumber = getString(R.string.country_mexico_number)
    val mexicoName = getString(R.string.country_mexico_name)
    countries.add(Country(mexicoCode, mexicoNumber, mexicoName))

    val micronesiaCode = getString(R.string.country_micronesia_code)
    val micronesiaNumber = getString(R.string.country_micronesia_number)
    val micronesiaName = getString(R.string.country_micronesia_name)
    countries.add(Country(micronesiaCode, micronesiaNumber, micronesiaName))

    val moldovaCode = getString(R.string.country_moldova_code)
    val moldovaNumber = getString(R.string.country_moldova_number)
    val moldovaName = getString(R.string.country_moldova_name)
    countries.add(Country(moldovaCode, moldovaNumber, moldovaName))

    val monacoCode = getString(R.string.country_monaco_code)
    val monacoNumber = getString(R.string.country_monaco_number)
    val monacoName = getString(R.string.country_monaco_name)
    countries.add(Country(monacoCode, monacoNumber, monacoName))

    val mongoliaCode = getString(R.string.country_mongolia_code)
    val mongoliaNumber = getString(R.string.country_mongolia_number)
    val mongoliaName = getString(R.string.country_mongolia_name)
    countries.add(Country(mongoliaCode, mongoliaNumber, mongoliaName))

    // This block comes before montenegro although their keys sort the other way. It is added as
    // the 137th entry, and the sort discards that index, so the order of these two blocks has no
    // visible effect unless their names tie.
    val montserratCode = getString(R.string.country_montserrat_code)
    val montserratNumber = getString(R.string.country_montserrat_number)
    val montserratName = getString(R.string.country_montserrat_name)
    countries.add(Country(montserratCode, montserratNumber, montserratName))

    val montenegroCode = getString(R.string.country_montenegro_code)
    val montenegroNumber = getString(R.string.country_montenegro_number)
    val montenegroName = getString(R.string.country_montenegro_name)
    countries.add(Country(montenegroCode, montenegroNumber, montenegroName))

    val moroccoCode = getString(R.string.country_morocco_code)
    val moroccoNumber = getString(R.string.country_morocco_number)
    val moroccoName = getString(R.string.country_morocco_name)
    countries.add(Country(moroccoCode, moroccoNumber, moroccoName))

    // Worked case, if the names resolved to 'Myanmar' and 'Mozambique': index 1 holds 'y' (0x79)
    // against 'o' (0x6F). The result is positive, so the sort moves the next block's entry ahead
    // of this one even though this one is added first.
    val myanmarCode = getString(R.string.country_myanmar_code)
    val myanmarNumber = getString(R.string.country_myanmar_number)
    val myanmarName = getString(R.string.country_myanmar_name)
    countries.add(Country(myanmarCode, myanmarNumber, myanmarName))

    val mozambiqueCode = getString(R.string.country_mozambique_code)
    val mozambiqueNumber = getString(R.string.country_mozambique_number)
    val mozambiqueName = getString(R.string.country_mozambique_name)
    countries.add(Country(mozambiqueCode, mozambiqueNumber, mozambiqueName))

    val namibiaCode = getString(R.string.country_namibia_code)
    val namibiaNumber = getString(R.string.country_namibia_number)
    val namibiaName = getString(R.string.country_namibia_name)
    countries.add(Country(namibiaCode, namibiaNumber, namibiaName))

    val nauruCode = getString(R.string.country_nauru_code)
    val nauruNumber = getString(R.string.country_nauru_number)
    val nauruName = getString(R.string.country_nauru_name)
    countries.add(Country(nauruCode, nauruNumber, nauruName))

    val nepalCode = getString(R.string.country_nepal_code)
    val nepalNumber = getString(R.string.country_nepal_number)
    val nepalName = getString(R.string.country_nepal_name)
    countries.add(Country(nepalCode, nepalNumber, nepalName))

    val netherlandsCode = getString(R.string.country_netherlands_code)
    val netherlandsNumber = getString(R.string.country_netherlands_number)
    val netherlandsName = getString(R.string.country_netherlands_name)
    countries.add(Country(netherlandsCode, netherlandsNumber, netherlandsName))

    val newCaledoniaCode = getString(R.string.country_new_caledonia_code)
    val newCaledoniaNumber = getString(R.string.country_new_caledonia_number)
    val newCaledoniaName = getString(R.string.country_new_caledonia_name)
    countries.add(Country(newCaledoniaCode, newCaledoniaNumber, newCaledoniaName))

    val newZealandCode = getString(R.string.country_new_zealand_code)
    val newZealandNumber = getString(R.string.country_new_zealand_number)
    val newZealandName = getString(R.string.country_new_zealand_name)
    countries.add(Country(newZealandCode, newZealandNumber, newZealandName))

    val nicaraguaCode = getString(R.string.country_nicaragua_code)
    val nicaraguaNumber = getString(R.string.country_nicaragua_number)
    val nicaraguaName = getString(R.string.country_nicaragua_name)
    countries.add(Country(nicaraguaCode, nicaraguaNumber, nicaraguaName))

    val nigerCode = getString(R.string.country_niger_code)
    val nigerNumber = getString(R.string.country_niger_number)
    val nigerName = getString(R.string.country_niger_name)
    countries.add(Country(nigerCode, nigerNumber, nigerName))

    val nigeriaCode = getString(R.string.country_nigeria_code)
    val nigeriaNumber = getString(R.string.country_nigeria_number)
    val nigeriaName = getString(R.string.country_nigeria_name)
    countries.add(Country(nigeriaCode, nigeriaNumber, nigeriaName))

    val niueCode = getString(R.string.country_niue_code)
    val niueNumber = getString(R.string.country_niue_number)
    val niueName = getString(R.string.country_niue_name)
    countries.add(Country(niueCode, niueNumber, niueName))

    val northKoreaCode = getString(R.string.country_north_korea_code)
    val northKoreaNumber = getString(R.string.country_north_korea_number)
    val northKoreaName = getString(R.string.country_north_korea_name)
    countries.add(Country(northKoreaCode, northKoreaNumber, northKoreaName))

    val norwayCode = getString(R.string.country_norway_code)
    val norwayNumber = getString(R.string.country_norway_number)
    val norwayName = getString(R.string.country_norway_name)
    countries.add(Country(norwayCode, norwayNumber, norwayName))

    val omanCode = getString(R.string.country_oman_code)
    val omanNumber = getString(R.string.country_oman_number)
    val omanName = getString(R.string.country_oman_name)
    countries.add(Country(omanCode, omanNumber, omanName))

    val pakistanCode = getString(R.string.country_pakistan_code)
    val pakistanNumber = getString(R.string.country_pakistan_number)
    val pakistanName = getString(R.string.country_pakistan_name)
    countries.add(Country(pakistanCode, pakistanNumber, pakistanName))

    val palauCode = getString(R.string.country_palau_code)
    val palauNumber = getString(R.string.country_palau_number)
    val palauName = getString(R.string.country_palau_name)
    countries.add(Country(palauCode, palauNumber, palauName))

    val panamaCode = getString(R.string.country_panama_code)
    val panamaNumber = getString(R.string.country_panama_number)
    val panamaName = getString(R.string.country_panama_name)
    countries.add(Country(panamaCode, panamaNumber, panamaName))

    val papuaNewGuineaCode = getString(R.string.country_papua_new_guinea_code)
    val papuaNewGuineaNumber = getString(R.string.country_papua_new_guinea_number)
    val papuaNewGuineaName = getString(R.string.country_papua_new_guinea_name)
    countries.add(Country(papuaNewGuineaCode, papuaNewGuineaNumber, papuaNewGuineaName))

    val paraguayCode = getString(R.string.country_paraguay_code)
    val paraguayNumber = getString(R.string.country_paraguay_number)
    val paraguayName = getString(R.string.country_paraguay_name)
    countries.add(Country(paraguayCode, paraguayNumber, paraguayName))

    val peruCode = getString(R.string.country_peru_code)
    val peruNumber = getString(R.string.country_peru_number)
    val peruName = getString(R.string.country_peru_name)
    countries.add(Country(peruCode, peruNumber, peruName))

    val philippinesCode = getString(R.string.country_philippines_code)
    val philippinesNumber = getString(R.string.country_philippines_number)
    val philippinesName = getString(R.string.country_philippines_name)
    countries.add(Country(philippinesCode, philippinesNumber, philippinesName))

    val pitcairnCode = getString(R.string.country_pitcairn_code)
    val pitcairnNumber = getString(R.string.country_pitcairn_number)
    val pitcairnName = getString(R.string.country_pitcairn_name)
    countries.add(Country(pitcairnCode, pitcairnNumber, pitcairnName))

    val polandCode = getString(R.string.country_poland_code)
    val polandNumber = getString(R.string.country_poland_number)
    val polandName = getString(R.string.country_poland_name)
    countries.add(Country(polandCode, polandNumber, polandName))

    val portugalCode = getString(R.string.country_portugal_code)
    val portugalNumber = getString(R.string.country_portugal_number)
    val portugalName = getString(R.string.country_portugal_name)
    countries.add(Country(portugalCode, portugalNumber, portugalName))

    val puertoRicoCode = getString(R.string.country_puerto_rico_code)
    val puertoRicoNumber = getString(R.string.country_puerto_rico_number)
    val puertoRicoName = getString(R.string.country_puerto_rico_name)
    countries.add(Country(puertoRicoCode, puertoRicoNumber, puertoRicoName))

    val qatarCode = getString(R.string.country_qatar_code)
    val qatarNumber = getString(R.string.country_qatar_number)
    val qatarName = getString(R.string.country_qatar_name)
    countries.add(Country(qatarCode, qatarNumber, qatarName))

    // Accents inside a name also compare by code. If the second letter here were 'é' (U+00E9), it
    // would compare above every plain letter, so this entry would sort after a name that shares
    // its first letter and has 'o' second.
    val reunionCode = getString(R.string.country_reunion_code)
    val reunionNumber = getString(R.string.country_reunion_number)
    val reunionName = getString(R.string.country_reunion_name)
    countries.add(Country(reunionCode, reunionNumber, reunionName))

    val romaniaCode = getString(R.string.country_romania_code)
    val romaniaNumber = getString(R.string.country_romania_number)
    val romaniaName = getString(R.string.country_romania_name)
    countries.add(Country(romaniaCode, romaniaNumber, romaniaName))

    val russianFederationCode = getString(R.string.country_russian_federation_code)
    val russianFederationNumber = getString(R.string.country_russian_federation_number)
    val russianFederationName = getString(R.string.country_russian_federation_name)
    countries.add(Country(russianFederationCode, russianFederationNumber, russianFederationName))

    val rwandaCode = getString(R.string.country_rwanda_code)
    val rwandaNumber = getString(R.string.country_rwanda_number)
    val rwandaName = getString(R.string.country_rwanda_name)
    countries.add(Country(rwandaCode, rwandaNumber, rwandaName))

    // The saint blocks are spread through the function rather than kept together. Names that share
    // a leading word are ordered by what follows it, however far apart their blocks are.
    val saintBarthelemyCode = getString(R.string.country_saint_barthelemy_code)
    val saintBarthelemyNumber = getString(R.string.country_saint_barthelemy_number)
    val saintBarthelemyName = getString(R.string.country_saint_barthelemy_name)
    countries.add(Country(saintBarthelemyCode, saintBarthelemyNumber, saintBarthelemyName))

    val saintKittsAndNevisCode = getString(R.string.country_saint_kitts_and_nevis_code)
    val saintKittsAndNevisNumber = getString(R.string.country_saint_kitts_and_nevis_number)
    val saintKittsAndNevisName = getString(R.string.country_saint_kitts_and_nevis_name)
    countries.add(Country(saintKittsAndNevisCode, saintKittsAndNevisNumber, saintKittsAndNevisName))

    val saintLuciaCode = getString(R.string.country_saint_lucia_code)
    val saintLuciaNumber = getString(R.string.country_saint_lucia_number)
    val saintLuciaName = getString(R.string.country_saint_lucia_name)
    countries.add(Country(saintLuciaCode, saintLuciaNumber, saintLuciaName))

    val saintVincentTheGrenadinesCode = getString(R.string.country_saint_vincent_the_grenadines_code)
    val saintVincentTheGrenadinesNumber = getString(R.string.country_saint_vincent_the_grenadines_number)
    val saintVincentTheGrenadinesName = getString(R.string.country_saint_vincent_the_grenadines_name)
    countries.add(Country(saintVincentTheGrenadinesCode, saintVincentTheGrenadinesNumber, saintVincentTheGrenadinesName))

    val samoaCode = getString(R.string.country_samoa_code)
    val samoaNumber = getString(R.string.country_samoa_number)
    val samoaName = getString(R.string.country_samoa_name)
    countries.add(Country(samoaCode, samoaNumber, samoaName))

    val sanMarinoCode = getString(R.string.country_san_marino_code)
    val sanMarinoNumber = getString(R.string.country_san_marino_number)
    val sanMarinoName = getString(R.string.country_san_marino_name)
    countries.add(Country(sanMarinoCode, sanMarinoNumber, sanMarinoName))

    val saoTomeAndPrincipeCode = getString(R.string.country_sao_tome_and_principe_code)
    val saoTomeAndPrincipeNumber = getString(R.string.country_sao_tome_and_principe_number)
    val saoTomeAndPrincipeName = getString(R.string.country_sao_tome_and_principe_name)
    countries.add(Country(saoTomeAndPrincipeCode, saoTomeAndPrincipeNumber, saoTomeAndPrincipeName))

    val saudiArabiaCode = getString(R.string.country_saudi_arabia_code)
    val saudiArabiaNumber = getString(R.string.country_saudi_arabia_number)
    val saudiArabiaName = getString(R.string.country_saudi_arabia_name)
    countries.add(Country(saudiArabiaCode, saudiArabiaNumber, saudiArabiaName))

    val senegalCode = getString(R.string.country_senegal_code)
    val senegalNumber = getString(R.string.country_senegal_number)
    val senegalName = getString(R.string.country_senegal_name)
    countries.add(Country(senegalCode, senegalNumber, senegalName))

    val serbiaCode = getString(R.string.country_serbia_code)
    val serbiaNumber = getString(R.string.country_serbia_number)
    val serbiaName = getString(R.string.country_serbia_name)
    countries.add(Country(serbiaCode, serbiaNumber, serbiaName))

    val seychellesCode = getString(R.string.country_seychelles_code)
    val seychellesNumber = getString(R.string.country_seychelles_number)
    val seychellesName = getString(R.string.country_seychelles_name)
    countries.add(Country(seychellesCode, seychellesNumber, seychellesName))

    val sierraLeoneCode = getString(R.string.country_sierra_leone_code)
    val sierraLeoneNumber = getString(R.string.country_sierra_leone_number)
    val sierraLeoneName = getString(R.string.country_sierra_leone_name)
    countries.add(Country(sierraLeoneCode, sierraLeoneNumber, sierraLeoneName))

    val singaporeCode = getString(R.string.country_singapore_code)
    val singaporeNumber = getString(R.string.country_singapore_number)
    val singaporeName = getString(R.string.country_singapore_name)
    countries.add(Country(singaporeCode, singaporeNumber, singaporeName))

    val sintMaartenCode = getString(R.string.country_sint_maarten_code)
    val sintMaartenNumber = getString(R.string.country_sint_maarten_number)
    val sintMaartenName = getString(R.string.country_sint_maarten_name)
    countries.add(Country(sintMaartenCode, sintMaartenNumber, sintMaartenName))

    val slovakiaCode = getString(R.string.country_slovakia_code)
    val slovakiaNumber = getString(R.string.country_slovakia_number)
    val slovakiaName = getString(R.string.country_slovakia_name)
    countries.add(Country(slovakiaCode, slovakiaNumber, slovakiaName))

    val sloveniaCode = getString(R.string.country_slovenia_code)
    val sloveniaNumber = getString(R.string.country_slovenia_number)
    val sloveniaName = getString(R.string.country_slovenia_name)
    countries.add(Country(sloveniaCode, sloveniaNumber, sloveniaName))

    val solomonIslandsCode = getString(R.string.country_solomon_islands_code)
    val solomonIslandsNumber = getString(R.string.country_solomon_islands_number)
    val solomonIslandsName = getString(R.string.country_solomon_islands_name)
    countries.add(Country(solomonIslandsCode, solomonIslandsNumber, solomonIslandsName))

    val somaliaCode = getString(R.string.country_somalia_code)
    val somaliaNumber = getString(R.string.country_somalia_number)
    val somaliaName = getString(R.string.country_somalia_name)
    countries.add(Country(somaliaCode, somaliaNumber, somaliaName))

    val southAfricaCode = getString(R.string.country_south_africa_code)
    val southAfricaNumber = getString(R.string.country_south_africa_number)
    val southAfricaName = getString(R.string.country_south_africa_name)
    countries.add(Country(southAfricaCode, southAfricaNumber, southAfricaName))

    val southKoreaCode = getString(R.string.country_south_korea_code)
    val southKoreaNumber = getString(R.string.country_south_korea_number)
    val southKoreaName = getString(R.string.country_south_korea_name)
    countries.add(Country(southKoreaCode, southKoreaNumber, southKoreaName))

    val spainCode = getString(R.string.country_spain_code)
    val spainNumber = getString(R.string.country_spain_number)
    val spainName = getString(R.string.country_spain_name)
    countries.add(Country(spainCode, spainNumber, spainName))

    val sriLankaCode = getString(R.string.country_sri_lanka_code)
    val sriLankaNumber = getString(R.string.country_sri_lanka_number)
    val sriLankaName = getString(R.string.country_sri_lanka_name)
    countries.add(Country(sriLankaCode, sriLankaNumber, sriLankaName))

    // This block follows sriLanka and is added as the 193rd entry. The sort then places it among
    // the other names that share its first characters, so keeping it beside the other saint blocks
    // would change nothing.
    val saintHelenaCode = getString(R.string.country_saint_helena_code)
    val saintHelenaNumber = getString(R.string.country_saint_helena_number)
    val saintHelenaName = getString(R.string.country_saint_helena_name)
    countries.add(Country(saintHelenaCode, saintHelenaNumber, saintHelenaName))

    val saintPierreAndMiquelonCode = getString(R.string.country_saint_pierre_and_miquelon_code)
    val saintPierreAndMiquelonNumber = getString(R.string.country_saint_pierre_and_miquelon_number)
    val saintPierreAndMiquelonName = getString(R.string.country_saint_pierre_and_miquelon_name)
    countries.add(Country(saintPierreAndMiquelonCode, saintPierreAndMiquelonNumber, saintPierreAndMiquelonName))

    // Worked case, if the names resolved to 'South Sudan' and 'Sudan': index 1 holds 'o' (0x6F)
    // against 'u' (0x75). The result is negative, so this entry stays ahead of the next block's
    // entry.
    val southSudanCode = getString(R.string.country_south_sudan_code)
    val southSudanNumber = getString(R.string.country_south_sudan_number)
    val southSudanName = getString(R.string.country_south_sudan_name)
    countries.add(Country(southSudanCode, southSudanNumber, southSudanName))

    val sudanCode = getString(R.string.country_sudan_code)
    val sudanNumber = getString(R.string.country_sudan_number)
    val sudanName = getString(R.string.country_sudan_name)
    countries.add(Country(sudanCode, sudanNumber, sudanName))

    val surinameCode = getString(R.string.country_suriname_code)
    val surinameNumber = getString(R.string.country_suriname_number)
    val surinameName = getString(R.string.country_suriname_name)
    countries.add(Country(surinameCode, surinameNumber, surinameName))

    val swazilandCode = getString(R.string.country_swaziland_code)
    val swazilandNumber = getString(R.string.country_swaziland_number)
    val swazilandName = getString(R.string.country_swaziland_name)
    countries.add(Country(swazilandCode, swazilandNumber, swazilandName))

    val swedenCode = getString(R.string.country_sweden_code)
    val swedenNumber = getString(R.string.country_sweden_number)
    val swedenName = getString(R.string.country_sweden_name)
    countries.add(Country(swedenCode, swedenNumber, swedenName))

    val switzerlandCode = getString(R.string.country_switzerland_code)
    val switzerlandNumber = getString(R.string.country_switzerland_number)
    val switzerlandName = getString(R.string.country_switzerland_name)
    countries.add(Country(switzerlandCode, switzerlandNumber, switzerlandName))

    // With this add the list reaches 201 entries after 603 getString calls. The 41 blocks that
    // follow bring it to its final size.
    val syrianArabRepublicCode = getString(R.string.country_syrian_arab_republic_code)
    val syrianArabRepublicNumber = getString(R.string.country_syrian_arab_republic_number)
    val syrianArabRepublicName = getString(R.string.country_syrian_arab_republic_name)
    countries.add(Country(syrianArabRepublicCode, syrianArabRepublicNumber, syrianArabRepublicName))

    val taiwanCode = getString(R.string.country_taiwan_code)
    val taiwanNumber = getString(R.string.country_taiwan_number)
    val taiwanName = getString(R.string.country_taiwan_name)
    countries.add(Country(taiwanCode, taiwanNumber, taiwanName))

    val tajikistanCode = getString(R.string.country_tajikistan_code)
    val tajikistanNumber = getString(R.string.country_tajikistan_number)
    val tajikistanName = getString(R.string.country_tajikistan_name)
    countries.add(Country(tajikistanCode, tajikistanNumber, tajikistanName))

    val tanzaniaCode = getString(R.string.country_tanzania_code)
    val tanzaniaNumber = getString(R.string.country_tanzania_number)
    val tanzaniaName = getString(R.string.country_tanzania_name)
    countries.add(Country(tanzaniaCode, tanzaniaNumber, tanzaniaName))

    val thailandCode = getString(R.string.country_thailand_code)
    val thailandNumber = getString(R.string.country_thailand_number)
    val thailandName = getString(R.string.country_thailand_name)
    countries.add(Country(thailandCode, thailandNumber, thailandName))

    val togoCode = getString(R.string.country_togo_code)
    val togoNumber = getString(R.string.country_togo_number)
    val togoName = getString(R.string.country_togo_name)
    countries.add(Country(togoCode, togoNumber, togoName))

    val tokelauCode = getString(R.string.country_tokelau_code)
    val tokelauNumber = getString(R.string.country_tokelau_number)
    val tokelauName = getString(R.string.country_tokelau_name)
    countries.add(Country(tokelauCode, tokelauNumber, tokelauName))

    val tongaCode = getString(R.string.country_tonga_code)
    val tongaNumber = getString(R.string.country_tonga_number)
    val tongaName = getString(R.string.country_tonga_name)
    countries.add(Country(tongaCode, tongaNumber, tongaName))

    val trinidadTobagoCode = getString(R.string.country_trinidad_tobago_code)
    val trinidadTobagoNumber = getString(R.string.country_trinidad_tobago_number)
    val trinidadTobagoName = getString(R.string.country_trinidad_tobago_name)
    countries.add(Country(trinidadTobagoCode, trinidadTobagoNumber, trinidadTobagoName))

    val tunisiaCode = getString(R.string.country_tunisia_code)
    val tunisiaNumber = getString(R.string.country_tunisia_number)
    val tunisiaName = getString(R.string.country_tunisia_name)
    countries.add(Country(tunisiaCode, tunisiaNumber, tunisiaName))

    val turkeyCode = getString(R.string.country_turkey_code)
    val turkeyNumber = getString(R.string.country_turkey_number)
    val turkeyName = getString(R.string.country_turkey_name)
    countries.add(Country(turkeyCode, turkeyNumber, turkeyName))

    val turkmenistanCode = getString(R.string.country_turkmenistan_code)
    val turkmenistanNumber = getString(R.string.country_turkmenistan_number)
    val turkmenistanName = getString(R.string.country_turkmenistan_name)
    countries.add(Country(turkmenistanCode, turkmenistanNumber, turkmenistanName))

    val turksAndCaicosIslandsCode = getString(R.string.country_turks_and_caicos_islands_code)
    val turksAndCaicosIslandsNumber = getString(R.string.country_turks_and_caicos_islands_number)
    val turksAndCaicosIslandsName = getString(R.string.country_turks_and_caicos_islands_name)
    countries.add(Country(turksAndCaicosIslandsCode, turksAndCaicosIslandsNumber, turksAndCaicosIslandsName))

    val tuvaluCode = getString(R.string.country_tuvalu_code)
    val tuvaluNumber = getString(R.string.country_tuvalu_number)
    val tuvaluName = getString(R.string.country_tuvalu_name)
    countries.add(Country(tuvaluCode, tuvaluNumber, tuvaluName))

    // Worked case, if the names resolved to 'United Arab Emirates' and 'Uganda': index 1 holds 'n'
    // (0x6E) against 'g' (0x67). The result is positive, so the sort moves the next block's entry
    // ahead of this one.
    val unitedArabEmiratesCode = getString(R.string.country_united_arab_emirates_code)
    val unitedArabEmiratesNumber = getString(R.string.country_united_arab_emirates_number)
    val unitedArabEmiratesName = getString(R.string.country_united_arab_emirates_name)
    countries.add(Country(unitedArabEmiratesCode, unitedArabEmiratesNumber, unitedArabEmiratesName))

    val ugandaCode = getString(R.string.country_uganda_code)
    val ugandaNumber = getString(R.string.country_uganda_number)
    val ugandaName = getString(R.string.country_uganda_name)
    countries.add(Country(ugandaCode, ugandaNumber, ugandaName))

    // Case folding compares upper-case forms first and falls back to lower-case codes only when
    // those differ. If the names were 'United Kingdom' and 'United States', the first 7 characters
    // match, then 'K' against 'S' differ, and 'k' (0x6B) against 's' (0x73) gives a negative
    // result, so this entry comes first.
    val unitedKingdomCode = getString(R.string.country_united_kingdom_code)
    val unitedKingdomNumber = getString(R.string.country_united_kingdom_number)
    val unitedKingdomName = getString(R.string.country_united_kingdom_name)
    countries.add(Country(unitedKingdomCode, unitedKingdomNumber, unitedKingdomName))

    val ukraineCode = getString(R.string.country_ukraine_code)
    val ukraineNumber = getString(R.string.country_ukraine_number)
    val ukraineName = getString(R.string.country_ukraine_name)
    countries.add(Country(ukraineCode, ukraineNumber, ukraineName))

    val uruguayCode = getString(R.string.country_uruguay_code)
    val uruguayNumber = getString(R.string.country_uruguay_number)
    val uruguayName = getString(R.string.country_uruguay_name)
    countries.add(Country(uruguayCode, uruguayNumber, uruguayName))

    val unitedStatesCode = getString(R.string.country_united_states_code)
    val unitedStatesNumber = getString(R.string.country_united_states_number)
    val unitedStatesName = getString(R.string.country_united_states_name)
    countries.add(Country(unitedStatesCode, unitedStatesNumber, unitedStatesName))

    val usVirginIslandsCode = getString(R.string.country_us_virgin_islands_code)
    val usVirginIslandsNumber = getString(R.string.country_us_virgin_islands_number)
    val usVirginIslandsName = getString(R.string.country_us_virgin_islands_name)
    countries.add(Country(usVirginIslandsCode, usVirginIslandsNumber, usVirginIslandsName))

    val uzbekistanCode = getString(R.string.country_uzbekistan_code)
    val uzbekistanNumber = getString(R.string.country_uzbekistan_number)
    val uzbekistanName = getString(R.string.country_uzbekistan_name)
    countries.add(Country(uzbekistanCode, uzbekistanNumber, uzbekistanName))

    val vanuatuCode = getString(R.string.country_vanuatu_code)
    val vanuatuNumber = getString(R.string.country_vanuatu_number)
    val vanuatuName = getString(R.string.country_vanuatu_name)
    countries.add(Country(vanuatuCode, vanuatuNumber, vanuatuName))

    // The key starts with holy_see, but ordering uses only the resolved name, so this entry sorts
    // by whatever that string begins with, wherever the block sits.
    val holySeeVaticanCityStateCode = getString(R.string.country_holy_see_vatican_city_state_code)
    val holySeeVaticanCityStateNumber = getString(R.string.country_holy_see_vatican_city_state_number)
    val holySeeVaticanCityStateName = getString(R.string.country_holy_see_vatican_city_state_name)
    countries.add(Country(holySeeVaticanCityStateCode, holySeeVaticanCityStateNumber, holySeeVaticanCityStateName))

    val venezuelaCode = getString(R.string.country_venezuela_code)
    val venezuelaNumber = getString(R.string.country_venezuela_number)
    val venezuelaName = getString(R.string.country_venezuela_name)
    countries.add(Country(venezuelaCode, venezuelaNumber, venezuelaName))

    val vietNamCode = getString(R.string.country_viet_nam_code)
    val vietNamNumber = getString(R.string.country_viet_nam_number)
    val vietNamName = getString(R.string.country_viet_nam_name)
    countries.add(Country(vietNamCode, vietNamNumber, vietNamName))

    val wallisAndFutunaCode = getString(R.string.country_wallis_and_futuna_code)
    val wallisAndFutunaNumber = getString(R.string.country_wallis_and_futuna_number)
    val wallisAndFutunaName = getString(R.string.country_wallis_and_futuna_name)
    countries.add(Country(wallisAndFutunaCode, wallisAndFutunaNumber, wallisAndFutunaName))

    val yemenCode = getString(R.string.country_yemen_code)
    val yemenNumber = getString(R.string.country_yemen_number)
    val yemenName = getString(R.string.country_yemen_name)
    countries.add(Country(yemenCode, yemenNumber, yemenName))

    val zambiaCode = getString(R.string.country_zambia_code)
    val zambiaNumber = getString(R.string.country_zambia_number)
    val zambiaName = getString(R.string.country_zambia_name)
    countries.add(Country(zambiaCode, zambiaNumber, zambiaName))

    val zimbabweCode = getString(R.string.country_zimbabwe_code)
    val zimbabweNumber = getString(R.string.country_zimbabwe_number)
    val zimbabweName = getString(R.string.country_zimbabwe_name)
    countries.add(Country(zimbabweCode, zimbabweNumber, zimbabweName))

    // This block and the ones after it are appended after zimbabwe, outside the run above it; the
    // sort merges them in. A name starting with 'Å' (U+00C5) would not file under A: its folded
    // code U+00E5 is above 'z' (0x7A), so it would land after every name that starts with a plain
    // a to z letter.
    val alandIslandsCode = getString(R.string.country_aland_islands_code)
    val alandIslandsNumber = getString(R.string.country_aland_islands_number)
    val alandIslandsName = getString(R.string.country_aland_islands_name)
    countries.add(Country(alandIslandsCode, alandIslandsNumber, alandIslandsName))

    val americanSamoaCode = getString(R.string.country_american_samoa_code)
    val americanSamoaNumber = getString(R.string.country_american_samoa_number)
    val americanSamoaName = getString(R.string.country_american_samoa_name)
    countries.add(Country(americanSamoaCode, americanSamoaNumber, americanSamoaName))

    val britishIndianOceanTerritoryCode = getString(R.string.country_british_indian_ocean_territory_code)
    val britishIndianOceanTerritoryNumber = getString(R.string.country_british_indian_ocean_territory_number)
    val britishIndianOceanTerritoryName = getString(R.string.country_british_indian_ocean_territory_name)
    countries.add(Country(britishIndianOceanTerritoryCode, britishIndianOceanTerritoryNumber, britishIndianOceanTerritoryName))

    val guadeloupeCode = getString(R.string.country_guadeloupe_code)
    val guadeloupeNumber = getString(R.string.country_guadeloupe_number)
    val guadeloupeName = getString(R.string.country_guadeloupe_name)
    countries.add(Country(guadeloupeCode, guadeloupeNumber, guadeloupeName))

    val guamCode = getString(R.string.country_guam_code)
    val guamNumber = getString(R.string.country_guam_number)
    val guamName = getString(R.string.country_guam_name)
    countries.add(Country(guamCode, guamNumber, guamName))

    val guernseyCode = getString(R.string.country_guernsey_code)
    val guernseyNumber = getString(R.string.country_guernsey_number)
    val guernseyName = getString(R.string.country_guernsey_name)
    countries.add(Country(guernseyCode, guernseyNumber, guernseyName))

    val jerseyCode = getString(R.string.country_jersey_code)
    val jerseyNumber = getString(R.string.country_jersey_number)
    val jerseyName = getString(R.string.country_jersey_name)
    countries.add(Country(jerseyCode, jerseyNumber, jerseyName))

    val norfolkIslandCode = getString(R.string.country_norfolk_island_code)
    val norfolkIslandNumber = getString(R.string.country_norfolk_island_number)
    val norfolkIslandName = getString(R.string.country_norfolk_island_name)
    countries.add(Country(norfolkIslandCode, norfolkIslandNumber, norfolkIslandName))

    val northernMarianaIslandsCode = getString(R.string.country_northern_mariana_islands_code)
    val northernMarianaIslandsNumber = getString(R.string.country_northern_mariana_islands_number)
    val northernMarianaIslandsName = getString(R.string.country_northern_mariana_islands_name)
    countries.add(Country(northernMarianaIslandsCode, northernMarianaIslandsNumber, northernMarianaIslandsName))

    // The locals are spelled palestinian, while the resource keys read are
    // country_palestian_territory_*. Only the keys must match the string resources, so a search
    // for the local spelling will not find the resource names.
    val palestinianTerritoryCode = getString(R.string.country_palestian_territory_code)
    val palestinianTerritoryNumber = getString(R.string.country_palestian_territory_number)
    val palestinianTerritoryName = getString(R.string.country_palestian_territory_name)
    countries.add(Country(palestinianTerritoryCode, palestinianTerritoryNumber, palestinianTerritoryName))

    val saintMartinCode = getString(R.string.country_saint_martin_code)
    val saintMartinNumber = getString(R.string.country_saint_martin_number)
    val saintMartinName = getString(R.string.country_saint_martin_name)
    countries.add(Country(saintMartinCode, saintMartinNumber, saintMartinName))

    // Last append. From here the list holds every entry in source order, and the next statement
    // replaces that order with name order.
    val southGeorgiaCode = getString(R.string.country_south_georgia_code)
    val southGeorgiaNumber = getString(R.string.country_south_georgia_number)
    val southGeorgiaName = getString(R.string.country_south_georgia_name)
    countries.add(Country(southGeorgiaCode, southGeorgiaNumber, southGeorgiaName))

    // Sorts the cached list itself, so the stored order is the sorted one and later calls need no
    // sort. The comparator is String.compareTo with ignoreCase, which on the JVM compares
    // characters one by one after case folding and returns the length difference when one name is
    // a prefix of the other. No locale Collator is used, so accented letters compare by their code
    // values. Code and number never take part. sortWith is stable, so names that compare equal
    // keep the order their blocks were added in.
    countries.sortWith { first, second -> first.name.compareTo(second.name, ignoreCase = true) }
    // Last expression of the with lambda, so with returns this list, and through the expression
    // body so does the function. The MutableList is handed out typed as List.
    countries
}
