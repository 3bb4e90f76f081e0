/*
 * Defines the daily vehicle check as fixed, titled sections of keyed items, built once when the
 * object is first used. Seven sections apply to every vehicle, and exactly one of two
 * fuel-specific sections is chosen per request. The list `+` operator returns a new list each
 * call, so `common` stays unchanged. The shared sections keep their listed order, and the chosen
 * extra section always comes last, giving 8 sections and 32 items.
 */
package com.renvibex.engineer.data.model

/**
 * The daily vehicle check.
 * Items are grouped into sections; the general vehicle sections are shared, then an
 * engine-or-EV section is added depending on the driver's fuel type.
 */
object VehicleChecklist {

    /**
     * The key is the item's identifier and the label is its display text. Nothing here checks that
     * keys are unique, but every key across all nine sections currently differs: `charge` (EV) and
     * `gauge` (interior) are separate items.
     */
    data class Item(val key: String, val label: String)
    /**
     * A section keeps its items in the order given, and that order is carried unchanged into the
     * result of `sectionsFor`.
     */
    data class Section(val title: String, val items: List<Item>)

    /**
     * Holds seven sections with 5+5+5+5+3+2+2 = 27 items, returned first for every fuel type.
     */
    private val common = listOf(
        Section(
            "Exterior & Bodywork",
            listOf(
                Item("bodywork", "Bodywork/panels — no damage"),
                Item("windscreen", "Windscreen & windows — no cracks/chips"),
                Item("wipers", "Wipers & washers working"),
                Item("mirrors", "Mirrors (all) — secure & undamaged"),
                Item("plates", "Number plates — clean & secure")
            )
        ),
        Section(
            "Lights",
            listOf(
                Item("headlights", "Headlights"),
                Item("brakelights", "Brake lights"),
                Item("indicators", "Indicators"),
                Item("reversing", "Reversing lights"),
                Item("foglights", "Fog lights")
            )
        ),
        Section(
            "Tyres & Wheels",
            listOf(
                Item("tread", "Tyre tread depth (all)"),
                Item("pressure", "Tyre pressure (all)"),
                Item("tyredamage", "Tyre damage/wear (all)"),
                Item("wheelnuts", "Wheel nuts / hub caps secure"),
                Item("spare", "Spare wheel (if fitted)")
            )
        ),
        Section(
            "Safety & Interior",
            listOf(
                Item("horn", "Horn working"),
                Item("seatbelts", "Seatbelts (all seats)"),
                Item("doors", "Doors & locks (inc. load doors)"),
                Item("dashwarnings", "Warning lights on dash"),
                Item("gauge", "Fuel/charge gauge working")
            )
        ),
        Section(
            "Safety Equipment",
            listOf(
                Item("extinguisher", "Fire extinguisher present"),
                Item("firstaid", "First aid kit present"),
                Item("triangle", "Warning triangle / hi-vis present")
            )
        ),
        Section(
            "Load Area",
            listOf(
                Item("racking", "Load area/racking secure"),
                Item("loadclean", "Load area/boot clean, free of hazards")
            )
        ),
        Section(
            "Documents",
            listOf(
                Item("insurance", "Insurance in date"),
                Item("mot", "MOT in date")
            )
        )
    )

    /**
     * Chosen for every `FuelType` except `ELECTRIC`, including any value added to the enum later,
     * because the check in `sectionsFor` tests only for `ELECTRIC`.
     */
    private val iceExtra = Section(
        "Engine & Fluids",
        listOf(
            Item("oil", "Engine oil level"),
            Item("coolant", "Coolant level"),
            Item("screenwash", "Screenwash level"),
            Item("leaks", "No fuel/oil leaks under vehicle"),
            Item("exhaust", "Exhaust — no unusual noise/smoke")
        )
    )

    /**
     * Chosen only when the fuel type equals `ELECTRIC`, and then appended as the eighth section,
     * after all of `common`.
     */
    private val evExtra = Section(
        "EV System",
        listOf(
            Item("chargeport", "Charging cable & port — no damage"),
            Item("auxbattery", "12V auxiliary battery — no corrosion"),
            Item("charge", "State of charge sufficient for route"),
            Item("regenbraking", "Regenerative braking feels normal"),
            Item("evwarnings", "No EV warning lights (battery/charging)")
        )
    )

    /** Shared sections plus the section for the driver's fuel type (anything but electric gets the engine section). */
    fun sectionsFor(fuelType: FuelType): List<Section> =
        common + (if (fuelType == FuelType.ELECTRIC) evExtra else iceExtra)
}
