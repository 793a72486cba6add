/*
 * Supplies a fixed set of four demonstration articles as cache entities, built fresh on each call
 * to articles(). articles() appends each story through the private addStory extension on the
 * buildList receiver. addStory turns a language-keyed title and summary, plus engagement counts,
 * into one CachedArticleEntity stored in its original language and marked as original content with
 * a completed translation. No state is kept between calls, and stories are appended with
 * successively earlier publish instants, so the list runs newest first.
 */
package lu.lanlenia.data.repository

import java.time.Instant
import lu.lanlenia.data.local.CachedArticleEntity
import lu.lanlenia.domain.model.Language

/**
 * Holds no state, and internal keeps it visible only inside its module.
 */
internal object DemoArticleSeed {
    /**
     * Returns a new read-only list on every call with the same ids, instants and counts each time.
     */
    fun articles(): List<CachedArticleEntity> = buildList {
        // Parsed as a UTC instant from an ISO-8601 string; only the first story uses it, while the
        // later stories parse their own earlier instants.
        val base = Instant.parse("2026-07-25T18:30:00Z")
        // Index 0 of the result, and the newest story; its trending score comes out as 128 / 5 =
        // 25.
        addStory(
            id = "demo-mobility", originalLanguage = Language.FR,
            publisher = "Demo · Mobilité", publisherId = "demo-mobility-publisher",
            publishedAt = base,
            imageUrl = "https://images.unsplash.com/photo-1532105956626-9569c03602f6?w=1200",
            topics = "transport,mobility",
            titles = mapOf(
                Language.EN to "New connections make cross-border journeys easier",
                Language.FR to "De nouvelles liaisons facilitent les trajets transfrontaliers",
                Language.DE to "Neue Verbindungen erleichtern grenzüberschreitende Fahrten",
                Language.LB to "Nei Verbindunge maachen d'Grenzgängerreesen méi einfach",
            ),
            summaries = mapOf(
                Language.EN to "A demonstration story showing how transport updates look in the multilingual feed.",
                Language.FR to "Un article de démonstration montrant les informations de mobilité dans le fil multilingue.",
                Language.DE to "Ein Demo-Beitrag zeigt, wie Mobilitätsmeldungen im mehrsprachigen Feed erscheinen.",
                Language.LB to "En Demo-Artikel weist, wéi Mobilitéitsmeldungen am méisproochege Feed ausgesinn.",
            ),
            likes = 128, comments = 14,
        )
        // With originalLanguage DE, the DE title and summary become the stored text; its score is
        // 89 / 5 = 17 after integer division.
        addStory(
            id = "demo-culture", originalLanguage = Language.DE,
            publisher = "Demo · Kultur", publisherId = "demo-culture-publisher",
            publishedAt = Instant.parse("2026-07-25T15:10:00Z"),
            imageUrl = "https://images.unsplash.com/photo-1561214115-f2f134cc4912?w=1200",
            topics = "culture,events",
            titles = mapOf(
                Language.EN to "A summer programme brings art into the city",
                Language.FR to "Un programme estival fait entrer l'art dans la ville",
                Language.DE to "Ein Sommerprogramm bringt Kunst in die Stadt",
                Language.LB to "E Summerprogramm bréngt Konscht an d'Stad",
            ),
            summaries = mapOf(
                Language.EN to "Open-air installations and evening events are the focus of this demonstration listing.",
                Language.FR to "Installations en plein air et soirées sont au cœur de cette annonce de démonstration.",
                Language.DE to "Installationen im Freien und Abendveranstaltungen stehen im Mittelpunkt dieser Demo-Meldung.",
                Language.LB to "Installatiounen dobaussen an Owesaktivitéite stinn am Mëttelpunkt vun dëser Demo-Meldung.",
            ),
            likes = 89, comments = 7,
        )
        // This is the only story passing null for imageUrl, and its score truncates to 54 / 5 =
        // 10.
        addStory(
            id = "demo-institution", originalLanguage = Language.EN,
            publisher = "Demo · Public Service", publisherId = "demo-public-publisher",
            publishedAt = Instant.parse("2026-07-25T12:00:00Z"), imageUrl = null,
            topics = "government,public-services",
            titles = mapOf(
                Language.EN to "A simpler digital process is now available",
                Language.FR to "Une procédure numérique simplifiée est disponible",
                Language.DE to "Ein vereinfachtes digitales Verfahren ist verfügbar",
                Language.LB to "Eng méi einfach digital Prozedur ass elo verfügbar",
            ),
            summaries = mapOf(
                Language.EN to "This fictional notice demonstrates accessible institutional announcements without a source image.",
                Language.FR to "Cet avis fictif illustre les annonces institutionnelles accessibles sans image source.",
                Language.DE to "Diese fiktive Mitteilung zeigt barrierefreie institutionelle Meldungen ohne Quellbild.",
                Language.LB to "Dës fiktiv Matdeelung weist zougänglech institutionell Noriichten ouni Quellbild.",
            ),
            likes = 54, comments = 3,
        )
        // This is the only call that sets emergency to true, while the other three rely on the
        // default false; its score is 210 / 5 = 42.
        addStory(
            id = "demo-alert", originalLanguage = Language.LB,
            publisher = "Demo · National Alert", publisherId = "demo-alert-publisher",
            publishedAt = Instant.parse("2026-07-25T09:45:00Z"),
            imageUrl = "https://images.unsplash.com/photo-1500530855697-b586d89ba3ee?w=1200",
            topics = "weather,emergency",
            titles = mapOf(
                Language.EN to "Weather advisory for the late afternoon",
                Language.FR to "Avis météorologique pour la fin d'après-midi",
                Language.DE to "Wetterhinweis für den späten Nachmittag",
                Language.LB to "Wiederhiweis fir de spéiden Nomëtteg",
            ),
            summaries = mapOf(
                Language.EN to "A demo alert is included regardless of topic preferences to exercise priority-feed behaviour.",
                Language.FR to "Une alerte de démonstration apparaît indépendamment des sujets choisis pour tester la priorité.",
                Language.DE to "Eine Demo-Warnung erscheint unabhängig von Themenpräferenzen, um die Priorisierung zu testen.",
                Language.LB to "Eng Demo-Warnung erschéngt onofhängeg vun den Themen, fir d'Prioriséierung ze testen.",
            ),
            likes = 210, comments = 22, emergency = true,
        )
    }

    /**
     * Reads the entry keyed by originalLanguage from titles and summaries. If either map lacks
     * that key, requireNotNull throws IllegalArgumentException and the whole articles() call
     * fails. likes and comments are Long, so the integer literals at the call sites are typed as
     * Long.
     */
    private fun MutableList<CachedArticleEntity>.addStory(
        id: String, originalLanguage: Language, publisher: String, publisherId: String,
        publishedAt: Instant, imageUrl: String?, topics: String,
        titles: Map<Language, String>, summaries: Map<Language, String>,
        likes: Long, comments: Long, emergency: Boolean = false,
    ) {
        // The unnamed null and false arguments are positional, and Kotlin accepts them among named
        // arguments only when every argument sits at its declared position, so moving any argument
        // shifts what those values fill. origin and translationStatus hold the names of
        // ContentOrigin.ORIGINAL and TranslationStatus.COMPLETED, and requestedLanguage equals the
        // original language. sourceUrl appends the id to a reserved .invalid domain, which never
        // resolves. trendingScore uses Long division, truncating toward zero.
        add(
            CachedArticleEntity(
                id = id,
                originalLanguage = originalLanguage.code,
                title = requireNotNull(titles[originalLanguage]),
                summary = requireNotNull(summaries[originalLanguage]),
                requestedLanguage = originalLanguage.code,
                origin = "ORIGINAL",
                translationStatus = "COMPLETED",
                publisherId = publisherId,
                publisherName = publisher,
                null,
                publishedAtEpochMillis = publishedAt.toEpochMilli(),
                imageUrl = imageUrl,
                sourceUrl = "https://example.invalid/demo/$id",
                categoryNamesCsv = topics,
                null,
                likesCount = likes,
                commentsCount = comments,
                trendingScore = likes / 5,
                false,
                false,
                isEmergencyAlert = emergency,
            ),
        )
    }
}
