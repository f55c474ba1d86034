package unnamed;

// Typy wiadomości biblioteki menedżera FTP drukarek Novitus (zaciemnione nazwy; biblioteki nie ma w źródłach),
// których używa RequestVisitor. Zastępnik: same typy, bez zawartości (źródła nie sięgają do ich pól).
final class bnx {} final class bny {} final class bnz {} final class boa {} final class bob {} final class boc {} final class bod {} final class boe {}
final class bof {} final class bog {} final class boh {} final class boi {} final class boj {} final class bok {} final class bol {} final class bom {}
final class bon {} final class boo {} final class bop {} final class boq {} final class bor {} final class bos {} final class bot {} final class bou {}
final class bov {} final class bow {} final class box {} final class boy {} final class boz {} final class bpa {} final class bpb {} final class bpc {}
final class bpd {} final class bpe {} final class bpf {} final class bpg {} final class bph {} final class bpi {} final class bpj {} final class bpk {}
final class bpl {} final class bpm {} final class bpn {} final class bpo {} final class bpp {} final class bpq {} final class bpr {} final class bps {}
final class bpt {} final class bpu {} final class bpv {} final class bpw {} final class bpx {} final class bpy {} final class bpz {} final class bqa {}
final class bqb {} final class bqc {} final class bqd {} final class bqe {} final class bqf {} final class bqg {} final class bqh {} final class bqi {}
final class bqj {} final class bqk {} final class bql {} final class bqm {} final class bqn {} final class bqo {} final class bqp {} final class bqq {}
final class bqr {} final class bqs {} final class bqt {} final class bqu {} final class bqv {} final class bqw {} final class bqx {} final class bqy {}
final class bqz {} final class bra {} final class brb {} final class brc {} final class brd {} final class bre {} final class brf {} final class brg {}
final class brh {} final class bri {} final class brj {} final class brk {} final class brl {} final class brm {} final class brn {} final class bro {}
final class brp {}
