package app.saved.model

/** What a saved favourite is: a route with a date (plan), a route (favourite) or a stop. */
enum class SavedFavoriteType { PLAN, FAVOURITE, STOP }
