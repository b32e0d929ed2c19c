package app.events

/** Posted on the EventBus when the user picks another language. */
class LanguageChangedEvent
