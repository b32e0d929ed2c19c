package eus.euskotren.app.features.bus

import app.helpers.ActivityNavigator
import app.transit2.BusLineItem
import eus.euskotren.app.EuskoTrenBasePresenter
import eus.euskotren.app.R
import busLines.BusLinesContract

/**
 * Presenter del módulo de líneas de bus.
 * Responsable de la lógica de negocio para obtener y gestionar
 * la información de las líneas de bus disponibles.
 */
class BusLinesPresenter(
    contract: BusLinesContract,
    private val navigatorHelper: ActivityNavigator
) : EuskoTrenBasePresenter<BusLinesContract>(contract) {

    override fun onStart() {

    }

    /**
     * Carga y notifica las líneas de bus a la vista.
     * Obtiene la información desde strings.xml y construye la lista de BusLineItems.
     */
    fun loadBusLines() {
        getView()?.let { contract ->
            val busLines = listOf(
                // Línea 1
                BusLineItem(
                    title = getView()?.getContext()?.getString(R.string.bus_first_item_title) ?: "",
                    description = getView()?.getContext()?.getString(R.string.bus_first_item_desc) ?: "",
                    url = getView()?.getContext()?.getString(R.string.bus_first_item_url) ?: ""
                ),
                // Línea 2
                BusLineItem(
                    title = getView()?.getContext()?.getString(R.string.bus_second_item_title) ?: "",
                    description = getView()?.getContext()?.getString(R.string.bus_second_item_desc) ?: "",
                    url = getView()?.getContext()?.getString(R.string.bus_second_item_url) ?: ""
                ),
                // Línea 3
                BusLineItem(
                    title = getView()?.getContext()?.getString(R.string.bus_third_item_title) ?: "",
                    description = getView()?.getContext()?.getString(R.string.bus_third_item_desc) ?: "",
                    url = getView()?.getContext()?.getString(R.string.bus_third_item_url) ?: ""
                )
            )

            // Notificar a la vista con los datos de las líneas
            contract.showBusLines(busLines)
        }
    }

    /**
     * Maneja el evento de clic en una línea de bus.
     * Abre la URL correspondiente a la línea.
     * @param url La URL con la información de la línea
     */
    fun openUrl(url: String) {
        // navigatorHelper.openPdfViewer(url): PdfViewerActivity is not in the build yet
    }

}
