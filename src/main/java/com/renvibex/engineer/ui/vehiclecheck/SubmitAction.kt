/*
 * No-argument callable that calls the ViewModel's submit when invoked.
 */
package com.renvibex.engineer.ui.vehiclecheck

internal class SubmitAction(private val vm: VehicleCheckViewModel) : () -> Unit {
    override fun invoke() = vm.submit()
}
