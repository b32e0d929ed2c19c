package app.di

/** The ids of the app's views. */
typealias ViewIds = eus.euskotren.app.R.id
