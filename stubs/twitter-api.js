// Stand-in for the Twitter REST API v1.1 (which can't be had here) on 127.0.0.1:8093, answering
// what twitter4j 4.0.7 and TwitterService call: account/verify_credentials, users/show,
// followers/list, friends/list (cursor paging), statuses/update_with_media (and update).
// The caller is the account whose oauth_token="fake-twitter-<id>" is in the Authorization header.
// Accounts and who follows whom come from the JSON file named on the command line.
// Posted tweets are kept in memory: GET /_tweets -> [{"user","status","media"}].
// Profile pictures: any /img/... answers a 1x1 PNG; there is no TLS here, so the https picture URL
// is the same http one.
const http = require('http');
const fs = require('fs');
const { accounts, follows } = JSON.parse(fs.readFileSync(process.argv[2] || __dirname + '/twitter-accounts.json', 'utf8'));
const tweets = [];
const byId = (id) => accounts.find((a) => String(a.id) === String(id));
const friendsOf = (a) => (follows[a.id] || []).map(byId).filter(Boolean);
const followersOf = (a) => accounts.filter((b) => (follows[b.id] || []).map(String).includes(String(a.id)));
const twitterDate = (d) => { const [w, dd, mon, y, t] = d.toUTCString().replace(',', '').split(' '); return `${w} ${mon} ${dd} ${t} +0000 ${y}`; };
const png = Buffer.from('iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==', 'base64');
const started = twitterDate(new Date(Date.UTC(2015, 0, 1)));

function userJson(a) { // the fields twitter4j's UserJSONImpl reads
  return { id: a.id, id_str: String(a.id), name: a.name, screen_name: a.screen_name, location: '', description: '',
    url: null, entities: { description: { urls: [] } }, protected: false, verified: false, geo_enabled: false,
    followers_count: followersOf(a).length, friends_count: friendsOf(a).length, listed_count: 0, favourites_count: 0,
    statuses_count: tweets.filter((t) => t.user === a.screen_name).length, created_at: started, utc_offset: null, time_zone: null,
    lang: 'en', contributors_enabled: false, is_translator: false, profile_image_url: a.profile_image_url,
    profile_image_url_https: a.profile_image_url, default_profile: true, default_profile_image: false,
    profile_background_color: 'C0DEED', profile_text_color: '333333', profile_link_color: '1DA1F2',
    profile_sidebar_fill_color: 'DDEEF6', profile_sidebar_border_color: 'C0DEED', profile_use_background_image: true,
    following: false, follow_request_sent: false, notifications: false };
}
function page(list, q) { // cursor -1 = first page; a cursor is the offset of its page; 0 = no more
  const count = Number(q.get('count') || 20), off = Math.max(0, Number(q.get('cursor') || -1));
  const next = off + count < list.length ? off + count : 0, prev = off === 0 ? 0 : (off - count > 0 ? off - count : -1);
  return { users: list.slice(off, off + count).map(userJson), next_cursor: next, next_cursor_str: String(next), previous_cursor: prev, previous_cursor_str: String(prev) };
}
function multipart(body, type) { // -> {name: {text, file}}
  const parts = {}, boundary = (/boundary=("?)([^";]+)\1/.exec(type) || [])[2];
  if (!boundary) return parts;
  for (const chunk of body.toString('latin1').split('--' + boundary).slice(1, -1)) {
    const i = chunk.indexOf('\r\n\r\n'), head = chunk.slice(0, i), name = (/name="([^"]*)"/.exec(head) || [])[1];
    parts[name] = { text: Buffer.from(chunk.slice(i + 4, -2), 'latin1').toString('utf8'), file: /filename=/.test(head) };
  }
  return parts;
}

http.createServer((req, res) => {
  const body = [];
  req.on('data', (c) => body.push(c)).on('end', () => {
    const url = new URL(req.url, 'http://127.0.0.1'), q = url.searchParams, route = url.pathname.replace(/^\/1\.1\//, '');
    const send = (code, obj) => { res.writeHead(code, { 'Content-Type': 'application/json;charset=utf-8' }); res.end(JSON.stringify(obj)); };
    if (url.pathname === '/_tweets') return send(200, tweets);
    if (url.pathname.startsWith('/img/')) { res.writeHead(200, { 'Content-Type': 'image/png' }); return res.end(png); }
    const token = decodeURIComponent((/oauth_token="([^"]*)"/.exec(req.headers.authorization || '') || [])[1] || '');
    const me = token.startsWith('fake-twitter-') && byId(token.slice('fake-twitter-'.length));
    if (!me) return send(401, { errors: [{ code: 89, message: 'Invalid or expired token.' }] });
    const who = () => (q.get('screen_name') ? accounts.find((a) => a.screen_name === q.get('screen_name')) : q.get('user_id') ? byId(q.get('user_id')) : me);
    const notFound = { errors: [{ code: 50, message: 'User not found.' }] };
    if (route === 'account/verify_credentials.json') return send(200, userJson(me));
    if (route === 'users/show.json') return who() ? send(200, userJson(who())) : send(404, notFound);
    if (route === 'followers/list.json') return who() ? send(200, page(followersOf(who()), q)) : send(404, notFound);
    if (route === 'friends/list.json') return who() ? send(200, page(friendsOf(who()), q)) : send(404, notFound);
    if (route === 'statuses/update_with_media.json' || route === 'statuses/update.json') {
      const raw = Buffer.concat(body), type = req.headers['content-type'] || '';
      const form = type.startsWith('multipart/') ? multipart(raw, type) : Object.fromEntries([...new URLSearchParams(raw.toString())].map(([k, v]) => [k, { text: v }]));
      const tweet = { user: me.screen_name, status: form.status ? form.status.text : '', media: Object.values(form).some((p) => p.file) };
      tweets.push(tweet);
      const id = 3000000000000 + tweets.length;
      return send(200, { id, id_str: String(id), text: tweet.status, created_at: twitterDate(new Date()), source: 'web', truncated: false,
        entities: { hashtags: [], symbols: [], user_mentions: [], urls: [] }, favorited: false, retweeted: false,
        retweet_count: 0, favorite_count: 0, lang: 'en', user: userJson(me) });
    }
    send(404, { errors: [{ code: 34, message: 'Sorry, that page does not exist.' }] });
  });
}).listen(8093, '127.0.0.1', () => console.log('Twitter API stand-in on http://127.0.0.1:8093/1.1/'));
