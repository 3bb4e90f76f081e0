/*
 * Function object that forwards each string value to setMakeModel.
 */
package com.renvibex.engineer.ui.vehiclecheck

internal class MakeModelSetter(private val vm: VehicleCheckViewModel) : (String) -> Unit {
    override fun invoke(value: String) = vm.setMakeModel(value)
}
