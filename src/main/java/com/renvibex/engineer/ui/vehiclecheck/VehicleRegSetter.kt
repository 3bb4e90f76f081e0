package com.renvibex.engineer.ui.vehiclecheck

// Adapts the ViewModel setter to an onValueChange callback.
internal class VehicleRegSetter(private val vm: VehicleCheckViewModel) : (String) -> Unit {
    /**
     * Passes the text unchanged; canSubmit requires vehicleReg to be non-blank.
     */
    override fun invoke(value: String) = vm.setVehicleReg(value)
}
