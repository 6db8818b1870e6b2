// Stands in for the push service (GCM and APNs, with client push allowed) in front of parse-server:
// the app sends its pushes itself to POST /parse/push, which parse-server refuses without the master
// key. This takes that route only: it finds the installations that the push's where matches (through
// parse-server, with the master key), appends one line per push to stubs/.state/pushes.jsonl
// ({ where, data, installations: [objectId, ...] }) and answers as a push service does.
const fs = require('fs');
const path = require('path');

const pushes = path.resolve(__dirname, '..', '.state', 'pushes.jsonl');
const headers = { 'X-Parse-Application-Id': 'telriviaAppId', 'X-Parse-Master-Key': 'telriviaMasterKey' };

module.exports = function push(req, res, next) {
  if (req.method !== 'POST' || req.path !== '/parse/push') return next();
  let body = '';
  req.setEncoding('utf8');
  req.on('data', (chunk) => { body += chunk; });
  req.on('end', async () => {
    try {
      const { where = {}, data } = JSON.parse(body);
      // Parse matches one value against an array field as "contains it"; parse-server's PostgreSQL
      // adapter compares it with the whole array, so the channel is asked for with $all.
      const query = typeof where.channels === 'string' ? { ...where, channels: { $all: [where.channels] } } : where;
      const url = 'http://127.0.0.1:1337/parse/installations?where=' + encodeURIComponent(JSON.stringify(query));
      const found = await (await fetch(url, { headers })).json();
      fs.appendFileSync(pushes, JSON.stringify({ where, data, installations: found.results.map((i) => i.objectId) }) + '\n');
      res.json({ result: true });
    } catch (e) {
      next(e);
    }
  });
};
