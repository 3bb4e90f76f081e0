/*
 * Lists the supported fuel types, each paired with a display label.
 */
package com.renvibex.engineer.data.model

enum class FuelType(val label: String) {
    PETROL("Petrol"),
    DIESEL("Diesel"),
    HYBRID("Hybrid"),
    ELECTRIC("Electric (EV)"),
}
