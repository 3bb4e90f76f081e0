/*
 * Callable wrapper that passes each string value straight to setMileage.
 */
package com.renvibex.engineer.ui.vehiclecheck

internal class MileageSetter(private val vm: VehicleCheckViewModel) : (String) -> Unit {
    override fun invoke(value: String) = vm.setMileage(value)
}
