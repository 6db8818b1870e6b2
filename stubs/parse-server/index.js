// The app's back end: the real parse-server (npm) on 127.0.0.1:1337/parse, backed by the local
// PostgreSQL. Stand-ins inside it: the email adapter (mails go to stubs/.state/outbox.jsonl instead
// of a mail server) and the facebook/twitter auth adapters (they accept exactly the tokens the
// app's sign-in stand-ins issue instead of asking Facebook/Twitter). In front of it: push.js, the push
// service that takes the app's own pushes. Cloud code: cloud/main.js.
const fs = require('fs');
const path = require('path');
const Parse = require('parse/node');
const { ParseServer } = require('parse-server');
const FSFilesAdapter = require('@parse/fs-files-adapter');

const state = path.resolve(__dirname, '..', '.state');
fs.mkdirSync(state, { recursive: true });
process.chdir(state); // the fs files adapter keeps files in ./files, i.e. stubs/.state/files

// Accepts authData whose token field equals prefix + id, refuses anything else with code 101.
function authStandIn(field, prefix) {
  return {
    validateAuthData(authData) {
      if (authData && authData.id && authData[field] === prefix + authData.id) return Promise.resolve();
      return Promise.reject(new Parse.Error(Parse.Error.OBJECT_NOT_FOUND, field + ' is invalid for this user.'));
    },
    validateAppId() { return Promise.resolve(); },
    validateOptions() {},
  };
}

const outbox = path.join(state, 'outbox.jsonl');
const emailAdapter = {
  sendMail({ to, subject, text }) {
    fs.appendFileSync(outbox, JSON.stringify({ to, subject, text }) + '\n');
    return Promise.resolve();
  },
};

ParseServer.startApp({
  appId: 'telriviaAppId',
  clientKey: 'telriviaClientKey',
  masterKey: 'telriviaMasterKey',
  databaseURI: 'postgres://telrivia:telrivia@127.0.0.1:5432/telrivia',
  serverURL: 'http://127.0.0.1:1337/parse',
  publicServerURL: 'http://127.0.0.1:1337/parse',
  host: '127.0.0.1',
  port: 1337,
  mountPath: '/parse',
  middleware: require('./push'),
  filesAdapter: new FSFilesAdapter(),
  allowClientClassCreation: true,
  enforcePrivateUsers: false,
  // ServiceManager.checkUser queries users by email, which the default protectedFields forbid;
  // an own '*' list replaces the defaults only when protectedFieldsOwnerExempt is false.
  protectedFields: { _User: { '*': [] } },
  protectedFieldsOwnerExempt: false,
  appName: 'Telrivia',
  emailAdapter,
  cloud: path.join(__dirname, 'cloud', 'main.js'),
  auth: {
    facebook: authStandIn('access_token', 'fake-facebook-'),
    // oauth2: true keeps parse-server's built-in twitter check (which calls twitter.com) out.
    twitter: Object.assign({ oauth2: true }, authStandIn('auth_token', 'fake-twitter-')),
  },
}).catch((e) => { console.error(e); process.exit(1); });
