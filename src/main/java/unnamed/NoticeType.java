package unnamed;

/**
 * Powiadomienia wskaźnika statusu: zmiany wymagające restartu programu
 */
enum NoticeType {
    RequiredRestartFromGroups,
    RequiredRestartFromBufforPos
}
