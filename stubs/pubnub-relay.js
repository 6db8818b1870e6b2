// Stand-in for the PubNub service (which can't be had here): a relay on 127.0.0.1:8092 speaking
// the few endpoints the PubNub 3.7.10 Java client uses: /time, /publish, /v2/subscribe (long poll)
// and /v2/presence (leave). Messages are kept in memory for a few minutes.
const http = require('http');
const HOLD_MS = 20000, KEEP_MS = 5 * 60000;
let last = 0n;
const messages = []; // {tt: BigInt, ch, d, at}
let waiters = [];    // held polls: {chans: Set, tt: BigInt, res}

function now() { // 17-digit timetokens (100 ns units), strictly rising
  const t = BigInt(Date.now()) * 10000n;
  last = t > last ? t : last + 1n;
  return last;
}
function send(res, body) {
  res.writeHead(200, { 'Content-Type': 'application/json; charset=UTF-8', 'Access-Control-Allow-Origin': '*' });
  res.end(JSON.stringify(body));
}
function answerPoll(w, msgs) {
  clearTimeout(w.timer);
  waiters = waiters.filter((x) => x !== w);
  const tt = msgs.length ? msgs[msgs.length - 1].tt : w.tt;
  send(w.res, { t: { t: tt.toString(), r: 1 }, m: msgs.map((m) => ({ c: m.ch, b: m.ch, d: m.d })) });
}

http.createServer((req, res) => {
  const url = new URL(req.url, 'http://127.0.0.1');
  const p = url.pathname.split('/').map((s) => decodeURIComponent(s)); // split first, then decode
  if (p[1] === 'time') return send(res, [now().toString()]);
  if (p[1] === 'publish') { // /publish/{pub}/{sub}/0/{channel}/0/{url-encoded JSON}
    const raw = p.slice(7).join('/');
    let d; try { d = JSON.parse(raw); } catch (e) { d = raw; }
    const m = { tt: now(), ch: p[5], d, at: Date.now() };
    messages.push(m);
    while (messages.length && messages[0].at < Date.now() - KEEP_MS) messages.shift();
    for (const w of waiters.slice()) if (w.chans.has(m.ch)) answerPoll(w, [m]);
    return send(res, [1, 'Sent', m.tt.toString()]);
  }
  if (p[1] === 'v2' && p[2] === 'subscribe') { // /v2/subscribe/{sub}/{ch1,ch2}/0?tt=...
    const chans = new Set(p[4].split(','));
    const tt = BigInt(url.searchParams.get('tt') || '0');
    if (tt === 0n) return send(res, { t: { t: now().toString(), r: 1 }, m: [] });
    const w = { chans, tt, res };
    const due = messages.filter((m) => m.tt > tt && chans.has(m.ch));
    if (due.length) return answerPoll(w, due);
    w.timer = setTimeout(() => answerPoll(w, []), HOLD_MS); // never answer a held poll empty at once
    waiters.push(w);
    res.on('close', () => { clearTimeout(w.timer); waiters = waiters.filter((x) => x !== w); });
    return;
  }
  if (p[1] === 'v2' && p[2] === 'presence') return send(res, { status: 200, message: 'OK', action: 'leave', service: 'Presence' });
  res.writeHead(404); res.end('[0,"Not found"]');
}).listen(8092, '127.0.0.1', () => console.log('PubNub relay on http://127.0.0.1:8092'));
