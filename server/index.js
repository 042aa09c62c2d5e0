const path = require('path');
const { ParseServer } = require('parse-server');

ParseServer.startApp({
  appId: 'coolfm',
  masterKey: 'coolfm-master',
  databaseURI: 'postgres://coolfm:coolfm@127.0.0.1:5433/coolfm',
  serverURL: 'http://localhost:1337/parse',
  publicServerURL: 'http://localhost:1337/parse',
  appName: 'Cool FM',
  port: 1337,
  mountPath: '/parse',
  filesAdapter: { module: '@parse/fs-files-adapter' },
  allowClientClassCreation: true,
  emailAdapter: require(path.join(__dirname, '../stubs/mail-adapter.js')),
});
